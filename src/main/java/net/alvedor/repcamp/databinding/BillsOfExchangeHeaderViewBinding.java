/*
 * Binds the bills_of_exchange_header_view layout, used as a nested binding by
 * BillsOfExchangeFragmentBinding. bind looks up amount, code and linearLayout3 and keeps each
 * result, null or not. The ConstraintLayout root serves as both rootView and container. Unlike the
 * other bind methods, it never throws for a missing child; its only failure is a
 * ClassCastException when the root is not a ConstraintLayout.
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

public final class BillsOfExchangeHeaderViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * May be null; readers must check before setting text.
   */
  @Nullable
  public final TextView amount;

  @Nullable
  public final TextView code;

  /**
   * Same object as the root; reached without any lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @Nullable
  public final LinearLayout linearLayout3;

  private BillsOfExchangeHeaderViewBinding(@NonNull ConstraintLayout rootView,
      @Nullable TextView amount, @Nullable TextView code, @NonNull ConstraintLayout container,
      @Nullable LinearLayout linearLayout3) {
    this.rootView = rootView;
    this.amount = amount;
    this.code = code;
    this.container = container;
    this.linearLayout3 = linearLayout3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BillsOfExchangeHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BillsOfExchangeHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a null parent with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.bills_of_exchange_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BillsOfExchangeHeaderViewBinding bind(@NonNull View rootView) {
    // All child views are optional here, so nothing is checked for null.
    TextView amount = ViewBindings.findChildViewById(rootView, R.id.amount);
    TextView code = ViewBindings.findChildViewById(rootView, R.id.code);
    // The cast is the only check in this method; a root of another type throws ClassCastException
    // before any binding is built.
    ConstraintLayout container = (ConstraintLayout) rootView;
    LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, R.id.linearLayout3);

    // The same cast root is passed twice, once as rootView and once as container.
    return new BillsOfExchangeHeaderViewBinding((ConstraintLayout) rootView, amount, code,
        container, linearLayout3);
  }
}
