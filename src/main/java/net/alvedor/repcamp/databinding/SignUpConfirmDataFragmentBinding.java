/*
 * Binds the sign-up confirmation layout to typed fields. The user's avatar, name and email, a
 * terms text, an automatic sign-in checkbox and the create-account button each get one. Both
 * inflate overloads build the view tree and pass its root to bind. bind finds the six views by id
 * below the root in a fixed order and throws a NullPointerException carrying the resource name of
 * the first missing id. On success, it returns a binding that holds the views together with the
 * root.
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

/** The binding of {@link R.layout#sign_up_confirm_data_fragment}. */
public final class SignUpConfirmDataFragmentBinding implements ViewBinding {
  /**
   * Private, and reachable only through getRoot typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.create_account_btt}. */
  @NonNull
  public final MaterialButton createAccountBtt;

  /** The view at {@code R.id.sign_in_automatically_check}. */
  @NonNull
  public final MaterialCheckBox signInAutomaticallyCheck;

  /** The view at {@code R.id.terms_and_services}. */
  @NonNull
  public final TextView termsAndServices;

  /** The view at {@code R.id.user_avatar}. */
  @NonNull
  public final ImageView userAvatar;

  /** The view at {@code R.id.user_email}. */
  @NonNull
  public final TextView userEmail;

  /** The view at {@code R.id.user_name}. */
  @NonNull
  public final TextView userName;

  private SignUpConfirmDataFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton createAccountBtt, @NonNull MaterialCheckBox signInAutomaticallyCheck, @NonNull TextView termsAndServices, @NonNull ImageView userAvatar, @NonNull TextView userEmail, @NonNull TextView userName) {
    this.rootView = rootView;
    this.createAccountBtt = createAccountBtt;
    this.signInAutomaticallyCheck = signInAutomaticallyCheck;
    this.termsAndServices = termsAndServices;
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
  public static SignUpConfirmDataFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the caller places getRoot() into a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignUpConfirmDataFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's root rather than the parent, which bind
    // requires. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.sign_up_confirm_data_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignUpConfirmDataFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id names it in the exception below.
    int id;
    missingId: {
      // Six lookups run in this order. On a layout missing both terms_and_services and user_name,
      // id holds R.id.terms_and_services at the break, so only that one is named.
      id = R.id.create_account_btt;
      MaterialButton createAccountBtt = ViewBindings.findChildViewById(rootView, id);
      if (createAccountBtt == null) {
        break missingId;
      }

      id = R.id.sign_in_automatically_check;
      MaterialCheckBox signInAutomaticallyCheck = ViewBindings.findChildViewById(rootView, id);
      if (signInAutomaticallyCheck == null) {
        break missingId;
      }

      id = R.id.terms_and_services;
      TextView termsAndServices = ViewBindings.findChildViewById(rootView, id);
      if (termsAndServices == null) {
        break missingId;
      }

      // The view found under user_avatar is assigned as an ImageView, so any other view type with
      // that id throws ClassCastException here.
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

      return new SignUpConfirmDataFragmentBinding((ConstraintLayout) rootView, createAccountBtt, signInAutomaticallyCheck, termsAndServices, userAvatar, userEmail, userName);
    }
    // The message is built from the id's resource name, in the form package:id/entry. For example,
    // it ends in :id/user_email when that is the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
