/*
 * Binds the sign-up company layout to typed fields: a cover image, the company-name edit text with
 * its TextInputLayout, and a continue button, all below a ConstraintLayout root. The inflate
 * overloads create the tree and call bind, which can also be given an existing root. bind finds
 * the four views in a fixed order and throws a NullPointerException naming the first id it cannot
 * find.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#sign_up_company_fragment}. */
public final class SignUpCompanyFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot, and every public field is found among its descendants.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.company_cover}. */
  @NonNull
  public final ImageView companyCover;

  /** The view at {@code R.id.company_name_input}. */
  @NonNull
  public final TextInputEditText companyNameInput;

  /** The view at {@code R.id.company_name_input_layout}. */
  @NonNull
  public final TextInputLayout companyNameInputLayout;

  /** The view at {@code R.id.continue_btt}. */
  @NonNull
  public final MaterialButton continueBtt;

  private SignUpCompanyFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView companyCover, @NonNull TextInputEditText companyNameInput, @NonNull TextInputLayout companyNameInputLayout, @NonNull MaterialButton continueBtt) {
    this.rootView = rootView;
    this.companyCover = companyCover;
    this.companyNameInput = companyNameInput;
    this.companyNameInputLayout = companyNameInputLayout;
    this.continueBtt = continueBtt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignUpCompanyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignUpCompanyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's own root for bind, while the parent only provides
    // layout params. attachToParent true requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.sign_up_company_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignUpCompanyFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id names it in the exception below.
    int id;
    missingId: {
      id = R.id.company_cover;
      ImageView companyCover = ViewBindings.findChildViewById(rootView, id);
      if (companyCover == null) {
        break missingId;
      }

      // The edit text and its TextInputLayout have separate ids and both are required, so removing
      // either from the layout makes bind throw.
      id = R.id.company_name_input;
      TextInputEditText companyNameInput = ViewBindings.findChildViewById(rootView, id);
      if (companyNameInput == null) {
        break missingId;
      }

      id = R.id.company_name_input_layout;
      TextInputLayout companyNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (companyNameInputLayout == null) {
        break missingId;
      }

      // continue_btt is checked last, so its absence is reported only after the cover and both
      // input views were found.
      id = R.id.continue_btt;
      MaterialButton continueBtt = ViewBindings.findChildViewById(rootView, id);
      if (continueBtt == null) {
        break missingId;
      }

      // A root element that is not a ConstraintLayout throws ClassCastException at this cast.
      return new SignUpCompanyFragmentBinding((ConstraintLayout) rootView, companyCover, companyNameInput, companyNameInputLayout, continueBtt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
