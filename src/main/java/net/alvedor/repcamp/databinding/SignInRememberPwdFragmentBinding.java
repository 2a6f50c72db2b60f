/*
 * Binds the layout that shows a user's avatar, name and email together with an automatic sign-in
 * checkbox and a continue button. Each view gets a typed field under a ConstraintLayout root.
 * Inflating goes through either inflate overload into bind. bind finds the five views by id in a
 * fixed order and throws a NullPointerException carrying the resource name of the first one that
 * is missing.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#sign_in_remember_pwd_fragment}. */
public final class SignInRememberPwdFragmentBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.continue_btt}. */
  @NonNull
  public final MaterialButton continueBtt;

  /** The view at {@code R.id.sign_in_automatically_check}. */
  @NonNull
  public final MaterialCheckBox signInAutomaticallyCheck;

  /** The view at {@code R.id.user_avatar}. */
  @NonNull
  public final ImageView userAvatar;

  /** The view at {@code R.id.user_email}. */
  @NonNull
  public final TextView userEmail;

  /** The view at {@code R.id.user_name}. */
  @NonNull
  public final TextView userName;

  private SignInRememberPwdFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton continueBtt, @NonNull MaterialCheckBox signInAutomaticallyCheck, @NonNull ImageView userAvatar, @NonNull TextView userEmail, @NonNull TextView userName) {
    this.rootView = rootView;
    this.continueBtt = continueBtt;
    this.signInAutomaticallyCheck = signInAutomaticallyCheck;
    this.userAvatar = userAvatar;
    this.userEmail = userEmail;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInRememberPwdFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller adds getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInRememberPwdFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's root rather than the parent. Attaching,
    // if requested, happens through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.sign_in_remember_pwd_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInRememberPwdFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id names it in the exception below.
    int id;
    missingId: {
      id = R.id.continue_btt;
      MaterialButton continueBtt = ViewBindings.findChildViewById(rootView, id);
      if (continueBtt == null) {
        break missingId;
      }

      // Typed as MaterialCheckBox, so callers read and set its checked state through this field
      // without a cast.
      id = R.id.sign_in_automatically_check;
      MaterialCheckBox signInAutomaticallyCheck = ViewBindings.findChildViewById(rootView, id);
      if (signInAutomaticallyCheck == null) {
        break missingId;
      }

      // findChildViewById returns whatever view has this id. If that view is not an ImageView,
      // assigning it here throws ClassCastException.
      id = R.id.user_avatar;
      ImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_email;
      TextView userEmail = ViewBindings.findChildViewById(rootView, id);
      if (userEmail == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed, and the cast needs a ConstraintLayout root.
      return new SignInRememberPwdFragmentBinding((ConstraintLayout) rootView, continueBtt, signInAutomaticallyCheck, userAvatar, userEmail, userName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
