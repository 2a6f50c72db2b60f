/*
 * Binds the contact info closing layout, a LinearLayout root holding a form container, a scroll
 * view and a toolbar, to final typed fields. Inflation and binding share one path: both inflate
 * methods call bind on the inflated root. bind checks the three ids in order and stops at the
 * first one it cannot find, turning its resource name into the exception message.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

public final class WorkOrderClosingContactInfoFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout formContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  private WorkOrderClosingContactInfoFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout formContainer, @NonNull ScrollView scrollView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.formContainer = formContainer;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkOrderClosingContactInfoFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Convenience form for callers with no container; the root is returned detached and its
    // layout_ attributes are not resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkOrderClosingContactInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so this returns the inflated root; parent, when given, only supplies
    // layout params.
    View root = inflater.inflate(R.layout.work_order_closing_contact_info_fragment, parent, false);
    if (attachToParent) {
      // parent must be non-null here; attaching by hand keeps the returned view the layout root.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkOrderClosingContactInfoFragmentBinding bind(@NonNull View rootView) {
    // Leaving the labeled block keeps the id of the first missing view for the exception.
    int id;
    missingId: {
      id = R.id.form_container;
      // The generic lookup casts to the declared type, so a view of another class at this id
      // throws ClassCastException.
      LinearLayout formContainer = ViewBindings.findChildViewById(rootView, id);
      if (formContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws.
      return new WorkOrderClosingContactInfoFragmentBinding((LinearLayout) rootView, formContainer,
          scrollView, toolbar);
    }
    // For example, if only form_container is found, id is R.id.scrollView and the message names
    // that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
