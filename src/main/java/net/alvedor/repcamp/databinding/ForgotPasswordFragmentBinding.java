/*
 * Gives typed access to a TextInputEditText, a TextInputLayout, a MaterialButton and a
 * LinearLayout held by a ConstraintLayout root. inflate builds the layout and hands the root to
 * bind, which looks up the four views by id in a fixed order and throws a NullPointerException
 * naming the first missing one. The private constructor is reached only from bind after every
 * lookup succeeds, so none of the public fields is null.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#forgot_password_fragment}. */
public final class ForgotPasswordFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.email_input}. */
  @NonNull
  public final TextInputEditText emailInput;

  /** The view at {@code R.id.email_input_layout}. */
  @NonNull
  public final TextInputLayout emailInputLayout;

  /** The view at {@code R.id.ok_btt}. */
  @NonNull
  public final MaterialButton okBtt;

  /** The view at {@code R.id.successfully_sent_container}. */
  @NonNull
  public final LinearLayout successfullySentContainer;

  /**
   * Arguments arrive in the order bind looks them up, and the four view types differ, so a swapped
   * call would not compile.
   */
  private ForgotPasswordFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextInputEditText emailInput, @NonNull TextInputLayout emailInputLayout, @NonNull MaterialButton okBtt, @NonNull LinearLayout successfullySentContainer) {
    this.rootView = rootView;
    this.emailInput = emailInput;
    this.emailInputLayout = emailInputLayout;
    this.okBtt = okBtt;
    this.successfullySentContainer = successfullySentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent the inflated root gets no layout params from a container, and nothing is
   * attached.
   */
  @NonNull
  public static ForgotPasswordFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForgotPasswordFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout params. addView below attaches the root when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.forgot_password_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForgotPasswordFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id names it in the exception below.
    int id;
    missingId: {
      id = R.id.email_input;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.email_input_layout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.ok_btt;
      MaterialButton okBtt = ViewBindings.findChildViewById(rootView, id);
      if (okBtt == null) {
        break missingId;
      }

      id = R.id.successfully_sent_container;
      LinearLayout successfullySentContainer = ViewBindings.findChildViewById(rootView, id);
      if (successfullySentContainer == null) {
        break missingId;
      }

      // Casting to ConstraintLayout throws ClassCastException if the root view is of another type.
      return new ForgotPasswordFragmentBinding((ConstraintLayout) rootView, emailInput, emailInputLayout, okBtt, successfullySentContainer);
    }
    // For a missing ok_btt, getResourceName yields a package:id/ok_btt string that ends the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
