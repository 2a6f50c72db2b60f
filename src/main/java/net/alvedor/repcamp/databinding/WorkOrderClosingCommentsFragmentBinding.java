/*
 * Holds typed references to the form container, scroll view and toolbar of the closing comments
 * layout, which is rooted at a LinearLayout. Both inflate methods funnel into bind, which resolves
 * the three views by id in a fixed order. If any is absent, bind throws a NullPointerException
 * naming the first missing id, so a holder exists only with every field set.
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

public final class WorkOrderClosingCommentsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout formContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  private WorkOrderClosingCommentsFragmentBinding(@NonNull LinearLayout rootView,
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
  public static WorkOrderClosingCommentsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's own layout_ attributes are not applied until it is placed
    // in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkOrderClosingCommentsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root, which bind needs, not the
    // parent.
    View root = inflater.inflate(R.layout.work_order_closing_comments_fragment, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkOrderClosingCommentsFragmentBinding bind(@NonNull View rootView) {
    // Leaving the labeled block keeps the id of the first missing view for the exception.
    int id;
    missingId: {
      id = R.id.form_container;
      // The search covers the root's descendants, so an id on the root element itself is not
      // matched.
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

      // ClassCastException if the layout root is not a LinearLayout.
      return new WorkOrderClosingCommentsFragmentBinding((LinearLayout) rootView, formContainer,
          scrollView, toolbar);
    }
    // id is the last value assigned before the break, e.g. R.id.toolbar when the first two lookups
    // succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
