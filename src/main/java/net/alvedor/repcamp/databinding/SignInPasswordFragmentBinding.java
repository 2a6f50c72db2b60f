/*
 * Connects the sign-in password layout to typed fields for its continue button, two texts and the
 * password edit text. The inflate overloads build the tree and pass its root to bind. bind finds
 * the four views below the root in a fixed order and throws, naming the id, at the first one that
 * is absent. No TextInputLayout is bound here, so only the edit text itself is reachable.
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
import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#sign_in_password_fragment}. */
public final class SignInPasswordFragmentBinding implements ViewBinding {
  /**
   * Exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.continue_btt}. */
  @NonNull
  public final MaterialButton continueBtt;

  /** The view at {@code R.id.description}. */
  @NonNull
  public final TextView description;

  /** The view at {@code R.id.forgot_password}. */
  @NonNull
  public final TextView forgotPassword;

  /** The view at {@code R.id.password_input}. */
  @NonNull
  public final TextInputEditText passwordInput;

  private SignInPasswordFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton continueBtt, @NonNull TextView description, @NonNull TextView forgotPassword, @NonNull TextInputEditText passwordInput) {
    this.rootView = rootView;
    this.continueBtt = continueBtt;
    this.description = description;
    this.forgotPassword = forgotPassword;
    this.passwordInput = passwordInput;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInPasswordFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching, so the caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInPasswordFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's root, which bind needs. attachToParent
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.sign_in_password_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInPasswordFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id names it in the exception below.
    int id;
    missingId: {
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

      id = R.id.forgot_password;
      TextView forgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgotPassword == null) {
        break missingId;
      }

      // password_input is looked up last, so it is reported only when the three earlier views were
      // all found.
      id = R.id.password_input;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      // The root element must be a ConstraintLayout, or this cast throws ClassCastException.
      return new SignInPasswordFragmentBinding((ConstraintLayout) rootView, continueBtt, description, forgotPassword, passwordInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
