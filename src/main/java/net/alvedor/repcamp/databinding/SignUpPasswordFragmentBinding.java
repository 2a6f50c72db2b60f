/*
 * Gives typed access to a layout with two text inputs, each inside its own text input layout, plus
 * one button. inflate creates the view tree and forwards it to bind, which resolves the five
 * children in a fixed order and fails on the first one it cannot find. The resulting binding is
 * immutable and only hands out the root and those views.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#sign_up_password_fragment}. */
public final class SignUpPasswordFragmentBinding implements ViewBinding {
  /**
   * The root as received by bind, kept so getRoot can return it without another lookup.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.continue_btt}. */
  @NonNull
  public final MaterialButton continueBtt;

  /** The view at {@code R.id.password}. */
  @NonNull
  public final TextInputEditText password;

  /** The view at {@code R.id.password_layout}. */
  @NonNull
  public final TextInputLayout passwordLayout;

  /** The view at {@code R.id.repeat_password}. */
  @NonNull
  public final TextInputEditText repeatPassword;

  /** The view at {@code R.id.repeat_password_layout}. */
  @NonNull
  public final TextInputLayout repeatPasswordLayout;

  /**
   * Only bind calls this, so every argument has already been checked for null.
   */
  private SignUpPasswordFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton continueBtt, @NonNull TextInputEditText password, @NonNull TextInputLayout passwordLayout, @NonNull TextInputEditText repeatPassword, @NonNull TextInputLayout repeatPasswordLayout) {
    this.rootView = rootView;
    this.continueBtt = continueBtt;
    this.password = password;
    this.passwordLayout = passwordLayout;
    this.repeatPassword = repeatPassword;
    this.repeatPasswordLayout = repeatPasswordLayout;
  }

  /**
   * Returns the narrowed ConstraintLayout type rather than plain View, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument form with a null parent and false.
   */
  @NonNull
  public static SignUpPasswordFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignUpPasswordFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; when requested it happens by addView below, so the
    // returned root is always the layout's own top view, never the parent.
    View root = inflater.inflate(R.layout.sign_up_password_fragment, parent, false);
    // A true flag with a null parent fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignUpPasswordFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id names it in the exception below.
    int id;
    // The lookup order below decides which id is reported: if both password and password_layout
    // are missing, the loop stops at password and only that id is named.
    missingId: {
      id = R.id.continue_btt;
      MaterialButton continueBtt = ViewBindings.findChildViewById(rootView, id);
      if (continueBtt == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_layout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.repeat_password;
      TextInputEditText repeatPassword = ViewBindings.findChildViewById(rootView, id);
      if (repeatPassword == null) {
        break missingId;
      }

      id = R.id.repeat_password_layout;
      TextInputLayout repeatPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (repeatPasswordLayout == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all five children were found, so a wrong root
      // type shows up as ClassCastException, not as a missing-view error.
      return new SignUpPasswordFragmentBinding((ConstraintLayout) rootView, continueBtt, password, passwordLayout, repeatPassword, repeatPasswordLayout);
    }
    // Example: if only repeat_password is absent, the first three lookups pass, id is left at
    // R.id.repeat_password, and the exception message ends with id/repeat_password.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
