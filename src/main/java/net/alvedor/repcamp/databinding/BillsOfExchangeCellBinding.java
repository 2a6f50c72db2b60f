/*
 * Binds the bills_of_exchange_cell layout: a ConstraintLayout root with seven TextViews and one
 * LinearLayout. inflate builds the tree and bind looks up the children in declaration order. Every
 * TextView is required, and the first one absent ends the lookup with a NullPointerException
 * naming it. linearLayout3 is looked up without a check and may be null in the returned binding,
 * so code that uses it must test for null.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

public final class BillsOfExchangeCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final TextView code;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView dueDate;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextView invoiceDate;

  /**
   * May be null, unlike every other field here; a caller that reads it without a null check can
   * crash on layouts that lack this view.
   */
  @Nullable
  public final LinearLayout linearLayout3;

  @NonNull
  public final TextView state;

  private BillsOfExchangeCellBinding(@NonNull ConstraintLayout rootView, @NonNull TextView amount,
      @NonNull TextView code, @NonNull TextView description, @NonNull TextView dueDate,
      @NonNull TextView info, @NonNull TextView invoiceDate, @Nullable LinearLayout linearLayout3,
      @NonNull TextView state) {
    this.rootView = rootView;
    this.amount = amount;
    this.code = code;
    this.description = description;
    this.dueDate = dueDate;
    this.info = info;
    this.invoiceDate = invoiceDate;
    this.linearLayout3 = linearLayout3;
    this.state = state;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BillsOfExchangeCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BillsOfExchangeCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching it with a null parent fails at addView.
    View root = inflater.inflate(R.layout.bills_of_exchange_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BillsOfExchangeCellBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by its resource name.
    int id;
    // Required lookups break out of this block on null; the optional lookup below never breaks.
    missingId: {
      id = R.id.amount;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.code;
      TextView code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.due_date;
      TextView dueDate = ViewBindings.findChildViewById(rootView, id);
      if (dueDate == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.invoice_date;
      TextView invoiceDate = ViewBindings.findChildViewById(rootView, id);
      if (invoiceDate == null) {
        break missingId;
      }

      // Optional: not present in every layout variant.
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, R.id.linearLayout3);

      // Required again: state must exist even when linearLayout3 is absent.
      id = R.id.state;
      TextView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      // Arguments follow the constructor order; linearLayout3 is the only one that may be null.
      return new BillsOfExchangeCellBinding((ConstraintLayout) rootView, amount, code, description,
          dueDate, info, invoiceDate, linearLayout3, state);
    }
    // Only required views reach here; for example, a missing due_date leaves id at R.id.due_date
    // and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
