/*
 * Gives typed access to the views of one inflated layout: three text inputs, each with its own
 * text input layout, and a button. Either inflate overload builds the view tree and passes it to
 * bind. bind looks up all seven children and creates the binding only when every one is found.
 * After that the instance only exposes the root and its final fields, which are never reassigned.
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

/** The binding of {@link R.layout#sign_up_main_data_fragment}. */
public final class SignUpMainDataFragmentBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast to ConstraintLayout; getRoot hands back this same
   * reference.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.continue_btt}. */
  @NonNull
  public final MaterialButton continueBtt;

  /** The view at {@code R.id.email}. */
  @NonNull
  public final TextInputEditText email;

  /** The view at {@code R.id.email_layout}. */
  @NonNull
  public final TextInputLayout emailLayout;

  /** The view at {@code R.id.first_name}. */
  @NonNull
  public final TextInputEditText firstName;

  /** The view at {@code R.id.first_name_layout}. */
  @NonNull
  public final TextInputLayout firstNameLayout;

  /** The view at {@code R.id.last_name}. */
  @NonNull
  public final TextInputEditText lastName;

  /** The view at {@code R.id.last_name_layout}. */
  @NonNull
  public final TextInputLayout lastNameLayout;

  /**
   * Private, so the only way to get an instance is through bind after all lookups have succeeded;
   * the references are stored as given, with no further checks.
   */
  private SignUpMainDataFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton continueBtt, @NonNull TextInputEditText email, @NonNull TextInputLayout emailLayout, @NonNull TextInputEditText firstName, @NonNull TextInputLayout firstNameLayout, @NonNull TextInputEditText lastName, @NonNull TextInputLayout lastNameLayout) {
    this.rootView = rootView;
    this.continueBtt = continueBtt;
    this.email = email;
    this.emailLayout = emailLayout;
    this.firstName = firstName;
    this.firstNameLayout = firstNameLayout;
    this.lastName = lastName;
    this.lastNameLayout = lastNameLayout;
  }

  /**
   * Meets the ViewBinding contract by returning the top of the bound tree, the view a caller
   * places in a hierarchy.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root's layout attributes are not turned into
   * params for any container; use the three-argument form when the container is known.
   */
  @NonNull
  public static SignUpMainDataFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignUpMainDataFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root; parent, when
    // present, only lets it build matching layout params.
    View root = inflater.inflate(R.layout.sign_up_main_data_fragment, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignUpMainDataFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id names it in the exception below.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and falling through
    // to the exception with id still set to the lookup that failed.
    missingId: {
      id = R.id.continue_btt;
      MaterialButton continueBtt = ViewBindings.findChildViewById(rootView, id);
      if (continueBtt == null) {
        break missingId;
      }

      id = R.id.email;
      TextInputEditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.first_name;
      TextInputEditText firstName = ViewBindings.findChildViewById(rootView, id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.first_name_layout;
      TextInputLayout firstNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameLayout == null) {
        break missingId;
      }

      id = R.id.last_name;
      TextInputEditText lastName = ViewBindings.findChildViewById(rootView, id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.last_name_layout;
      TextInputLayout lastNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameLayout == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new SignUpMainDataFragmentBinding((ConstraintLayout) rootView, continueBtt, email, emailLayout, firstName, firstNameLayout, lastName, lastNameLayout);
    }
    // getResourceName gives the package:type/entry form; if only the email field is absent,
    // continue_btt is found, id stays at R.id.email and the message ends in id/email.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
