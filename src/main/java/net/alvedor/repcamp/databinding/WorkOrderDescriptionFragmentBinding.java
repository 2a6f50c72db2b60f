/*
 * Binds the work order description layout, rooted at a ConstraintLayout, to six text input fields,
 * each paired with its surrounding input layout. That gives twelve final fields, all resolved by
 * id in bind. Both inflate methods inflate the layout and call bind on the root, so there is one
 * lookup path. bind visits ids in a fixed order, each edit text just before its own layout, and
 * stops at the first absent view. It then throws a NullPointerException with that view's resource
 * name, so a holder is never returned with any field unset.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.alvedor.repcamp.R;

public final class WorkOrderDescriptionFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText attendedByInput;

  @NonNull
  public final TextInputLayout attendedByInputLayout;

  @NonNull
  public final TextInputEditText commentsInput;

  @NonNull
  public final TextInputLayout commentsInputLayout;

  @NonNull
  public final TextInputEditText customerCommentsInput;

  @NonNull
  public final TextInputLayout customerCommentsInputLayout;

  @NonNull
  public final TextInputEditText dateInput;

  @NonNull
  public final TextInputLayout dateInputLayout;

  @NonNull
  public final TextInputEditText descriptionInput;

  @NonNull
  public final TextInputLayout descriptionInputLayout;

  @NonNull
  public final TextInputEditText refInput;

  @NonNull
  public final TextInputLayout refInputLayout;

  /**
   * All twelve field parameters share two types, so swapping two arguments of the same type still
   * compiles but wires a field to the wrong view; argument order must match the field list.
   */
  private WorkOrderDescriptionFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText attendedByInput,
      @NonNull TextInputLayout attendedByInputLayout, @NonNull TextInputEditText commentsInput,
      @NonNull TextInputLayout commentsInputLayout,
      @NonNull TextInputEditText customerCommentsInput,
      @NonNull TextInputLayout customerCommentsInputLayout, @NonNull TextInputEditText dateInput,
      @NonNull TextInputLayout dateInputLayout, @NonNull TextInputEditText descriptionInput,
      @NonNull TextInputLayout descriptionInputLayout, @NonNull TextInputEditText refInput,
      @NonNull TextInputLayout refInputLayout) {
    this.rootView = rootView;
    this.attendedByInput = attendedByInput;
    this.attendedByInputLayout = attendedByInputLayout;
    this.commentsInput = commentsInput;
    this.commentsInputLayout = commentsInputLayout;
    this.customerCommentsInput = customerCommentsInput;
    this.customerCommentsInputLayout = customerCommentsInputLayout;
    this.dateInput = dateInput;
    this.dateInputLayout = dateInputLayout;
    this.descriptionInput = descriptionInput;
    this.descriptionInputLayout = descriptionInputLayout;
    this.refInput = refInput;
    this.refInputLayout = refInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkOrderDescriptionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are ignored until it is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkOrderDescriptionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the layout root that bind expects, not the parent; a
    // given parent only lends layout params.
    View root = inflater.inflate(R.layout.work_order_description_fragment, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkOrderDescriptionFragmentBinding bind(@NonNull View rootView) {
    // Leaving the labeled block keeps the id of the first missing view for the exception.
    int id;
    missingId: {
      id = R.id.attended_by_input;
      // The lookup casts to the declared type, so a view of another class at this id throws
      // ClassCastException instead of breaking out.
      TextInputEditText attendedByInput = ViewBindings.findChildViewById(rootView, id);
      if (attendedByInput == null) {
        break missingId;
      }

      id = R.id.attended_by_input_layout;
      // The edit text is checked before its layout, so if both attended_by ids are missing the
      // message names attended_by_input.
      TextInputLayout attendedByInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (attendedByInputLayout == null) {
        break missingId;
      }

      id = R.id.comments_input;
      TextInputEditText commentsInput = ViewBindings.findChildViewById(rootView, id);
      if (commentsInput == null) {
        break missingId;
      }

      id = R.id.comments_input_layout;
      TextInputLayout commentsInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (commentsInputLayout == null) {
        break missingId;
      }

      id = R.id.customer_comments_input;
      // From here a missing view leaves the first two pairs found; e.g. a missing
      // customer_comments_input means the last three pairs are never searched.
      TextInputEditText customerCommentsInput = ViewBindings.findChildViewById(rootView, id);
      if (customerCommentsInput == null) {
        break missingId;
      }

      id = R.id.customer_comments_input_layout;
      TextInputLayout customerCommentsInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (customerCommentsInputLayout == null) {
        break missingId;
      }

      id = R.id.date_input;
      // The date input is treated like the others: a plain TextInputEditText found by id, with no
      // extra checks in this binding.
      TextInputEditText dateInput = ViewBindings.findChildViewById(rootView, id);
      if (dateInput == null) {
        break missingId;
      }

      id = R.id.date_input_layout;
      TextInputLayout dateInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateInputLayout == null) {
        break missingId;
      }

      id = R.id.description_input;
      TextInputEditText descriptionInput = ViewBindings.findChildViewById(rootView, id);
      if (descriptionInput == null) {
        break missingId;
      }

      id = R.id.description_input_layout;
      TextInputLayout descriptionInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionInputLayout == null) {
        break missingId;
      }

      id = R.id.ref_input;
      // The reference input pair comes last in the order, so its ids appear in a message only when
      // all ten earlier lookups succeeded.
      TextInputEditText refInput = ViewBindings.findChildViewById(rootView, id);
      if (refInput == null) {
        break missingId;
      }

      id = R.id.ref_input_layout;
      TextInputLayout refInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (refInputLayout == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root, and arguments follow the constructor order of
      // input, then layout for each pair.
      return new WorkOrderDescriptionFragmentBinding((ConstraintLayout) rootView, attendedByInput,
          attendedByInputLayout, commentsInput, commentsInputLayout, customerCommentsInput,
          customerCommentsInputLayout, dateInput, dateInputLayout, descriptionInput,
          descriptionInputLayout, refInput, refInputLayout);
    }
    // Reached only by a break; with eleven views present and ref_input_layout missing, id is
    // R.id.ref_input_layout and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
