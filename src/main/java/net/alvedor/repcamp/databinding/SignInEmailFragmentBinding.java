/*
 * Binds the sign-in email layout's views to typed fields under a ConstraintLayout root: the email
 * edit text, its TextInputLayout wrapper, a continue button and two texts. Callers either inflate
 * through one of the two inflate overloads or pass an existing root to bind. Both paths end in
 * bind, which finds each of the five views below the root and throws on the first one that is
 * absent.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#sign_in_email_fragment}. */
public final class SignInEmailFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot, and all five public fields are found among its descendants.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.continue_btt}. */
  @NonNull
  public final MaterialButton continueBtt;

  /** The view at {@code R.id.description}. */
  @NonNull
  public final TextView description;

  /** The view at {@code R.id.email_input}. */
  @NonNull
  public final TextInputEditText emailInput;

  /** The view at {@code R.id.email_input_layout}. */
  @NonNull
  public final TextInputLayout emailInputLayout;

  /** The view at {@code R.id.forgot_password}. */
  @NonNull
  public final TextView forgotPassword;

  private SignInEmailFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton continueBtt, @NonNull TextView description, @NonNull TextInputEditText emailInput, @NonNull TextInputLayout emailInputLayout, @NonNull TextView forgotPassword) {
    this.rootView = rootView;
    this.continueBtt = continueBtt;
    this.description = description;
    this.emailInput = emailInput;
    this.emailInputLayout = emailInputLayout;
    this.forgotPassword = forgotPassword;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInEmailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInEmailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's root rather than the parent, which bind
    // requires. Attaching then happens only through addView, and attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.sign_in_email_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInEmailFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id names it in the exception below.
    int id;
    missingId: {
      // The lookup order decides which id is reported when several views are missing. continue_btt
      // is checked first, so a layout lacking both it and forgot_password reports continue_btt.
      id = R.id.continue_btt;
      MaterialButton continueBtt = ViewBindings.findChildViewById(rootView, id);
      if (continueBtt == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.email_input;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      // email_input and email_input_layout are each looked up by their own id rather than one
      // being taken from the other, so both ids must exist in the layout.
      id = R.id.email_input_layout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.forgot_password;
      TextView forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. A root element of any type other than
      // ConstraintLayout throws ClassCastException at this cast.
      return new SignInEmailFragmentBinding((ConstraintLayout) rootView, continueBtt, description, emailInput, emailInputLayout, forgotPassword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
