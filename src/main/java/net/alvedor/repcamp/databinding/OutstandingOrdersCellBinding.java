/*
 * Binds the outstanding_orders_cell layout: a ConstraintLayout root with seven required TextViews
 * and an optional view under R.id.view11. inflate builds the root and passes it to bind. bind
 * checks the seven TextViews in field order and throws an exception naming the first missing one.
 * It then looks up view11 without any check, so that field may be null in a finished binding.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

public final class OutstandingOrdersCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelled;

  @NonNull
  public final TextView code;

  @NonNull
  public final TextView delivered;

  @NonNull
  public final TextView order;

  @NonNull
  public final TextView pending;

  @NonNull
  public final TextView product;

  @NonNull
  public final TextView qty;

  /**
   * The only Nullable field. bind looks it up but never treats its absence as an error, so code
   * using it must check for null.
   */
  @Nullable
  public final View view11;

  private OutstandingOrdersCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cancelled, @NonNull TextView code, @NonNull TextView delivered,
      @NonNull TextView order, @NonNull TextView pending, @NonNull TextView product,
      @NonNull TextView qty, @Nullable View view11) {
    this.rootView = rootView;
    this.cancelled = cancelled;
    this.code = code;
    this.delivered = delivered;
    this.order = order;
    this.pending = pending;
    this.product = product;
    this.qty = qty;
    this.view11 = view11;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutstandingOrdersCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attach set to false, leaving the caller to add the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OutstandingOrdersCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so bind always receives the layout's root. parent only
    // provides layout params.
    View root = inflater.inflate(R.layout.outstanding_orders_cell, parent, false);
    // A true flag requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutstandingOrdersCellBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      // The seven required lookups run in field order, so with cancelled and qty both absent the
      // error names cancelled.
      id = R.id.cancelled;
      TextView cancelled = ViewBindings.findChildViewById(rootView, id);
      if (cancelled == null) {
        break missingId;
      }

      id = R.id.code;
      TextView code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.delivered;
      TextView delivered = ViewBindings.findChildViewById(rootView, id);
      if (delivered == null) {
        break missingId;
      }

      id = R.id.order;
      TextView order = ViewBindings.findChildViewById(rootView, id);
      if (order == null) {
        break missingId;
      }

      id = R.id.pending;
      TextView pending = ViewBindings.findChildViewById(rootView, id);
      if (pending == null) {
        break missingId;
      }

      id = R.id.product;
      TextView product = ViewBindings.findChildViewById(rootView, id);
      if (product == null) {
        break missingId;
      }

      id = R.id.qty;
      TextView qty = ViewBindings.findChildViewById(rootView, id);
      if (qty == null) {
        break missingId;
      }

      // view11 is optional and may be null.
      View view11 = ViewBindings.findChildViewById(rootView, R.id.view11);

      // view11 is passed as found, possibly null. Every other argument has passed its null check.
      return new OutstandingOrdersCellBinding((ConstraintLayout) rootView, cancelled, code,
          delivered, order, pending, product, qty, view11);
    }
    // id never holds view11's id, since that lookup does not assign it. The message can therefore
    // only name one of the seven required TextViews.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
