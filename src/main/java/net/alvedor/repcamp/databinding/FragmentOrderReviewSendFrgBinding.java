/*
 * Wraps a layout whose ConstraintLayout root has no child views looked up, so the binding exposes
 * only getRoot. inflate builds the layout and passes it to bind, which checks the root for null
 * and casts it.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import net.alvedor.repcamp.R;

/**
 * Binding for R.layout.fragment_order_review_send_frg: the empty page shown while an order is sent.
 */
public final class FragmentOrderReviewSendFrgBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentOrderReviewSendFrgBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOrderReviewSendFrgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderReviewSendFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_order_review_send_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOrderReviewSendFrgBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-id path; a null root is the only case rejected,
    // with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Any ConstraintLayout root is accepted; a root of another type throws ClassCastException
    // here.
    return new FragmentOrderReviewSendFrgBinding((ConstraintLayout) rootView);
  }
}
