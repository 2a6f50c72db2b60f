/*
 * Holds typed references to the views of the sign-in layout: three MaterialButtons and two
 * TextViews, each found by id below a ConstraintLayout root. bind checks the ids in a fixed order
 * and throws a NullPointerException naming the first one that is missing. The two inflate
 * overloads only create the view tree and pass its root to bind.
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
import com.google.android.material.button.MaterialButton;
import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#sign_in_fragment}. */
public final class SignInFragmentBinding implements ViewBinding {
  /**
   * getRoot returns this view. It is the one to add to a container when inflate was called without
   * attaching.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.on_premise_btt}. */
  @NonNull
  public final MaterialButton onPremiseBtt;

  /** The view at {@code R.id.sign_up_btt}. */
  @NonNull
  public final TextView signUpBtt;

  /** The view at {@code R.id.signed_users_btt}. */
  @NonNull
  public final MaterialButton signedUsersBtt;

  /** The view at {@code R.id.to_cloud_btt}. */
  @NonNull
  public final MaterialButton toCloudBtt;

  /** The view at {@code R.id.try_demo_btt}. */
  @NonNull
  public final TextView tryDemoBtt;

  private SignInFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton onPremiseBtt, @NonNull TextView signUpBtt, @NonNull MaterialButton signedUsersBtt, @NonNull MaterialButton toCloudBtt, @NonNull TextView tryDemoBtt) {
    this.rootView = rootView;
    this.onPremiseBtt = onPremiseBtt;
    this.signUpBtt = signUpBtt;
    this.signedUsersBtt = signedUsersBtt;
    this.toCloudBtt = toCloudBtt;
    this.tryDemoBtt = tryDemoBtt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout's own root for bind, while the parent only
    // contributes layout params. With attachToParent true, the parent must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.sign_in_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id names it in the exception below.
    int id;
    missingId: {
      id = R.id.on_premise_btt;
      MaterialButton onPremiseBtt = ViewBindings.findChildViewById(rootView, id);
      if (onPremiseBtt == null) {
        break missingId;
      }

      // sign_up_btt and try_demo_btt are bound as plain TextView, so those fields expose only
      // TextView members, unlike the three MaterialButton fields.
      id = R.id.sign_up_btt;
      TextView signUpBtt = ViewBindings.findChildViewById(rootView, id);
      if (signUpBtt == null) {
        break missingId;
      }

      id = R.id.signed_users_btt;
      MaterialButton signedUsersBtt = ViewBindings.findChildViewById(rootView, id);
      if (signedUsersBtt == null) {
        break missingId;
      }

      id = R.id.to_cloud_btt;
      MaterialButton toCloudBtt = ViewBindings.findChildViewById(rootView, id);
      if (toCloudBtt == null) {
        break missingId;
      }

      id = R.id.try_demo_btt;
      TextView tryDemoBtt = ViewBindings.findChildViewById(rootView, id);
      if (tryDemoBtt == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. A root of any type other than ConstraintLayout
      // throws ClassCastException here.
      return new SignInFragmentBinding((ConstraintLayout) rootView, onPremiseBtt, signUpBtt, signedUsersBtt, toCloudBtt, tryDemoBtt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
