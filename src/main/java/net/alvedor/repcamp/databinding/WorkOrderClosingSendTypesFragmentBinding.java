/*
 * Binds the send types layout, a ConstraintLayout root with a list view and a material toolbar, to
 * final typed fields. Both inflate methods feed the inflated root to bind, which checks the list
 * id before the toolbar id. The holder is built only when both are present; otherwise a
 * NullPointerException names the first missing id.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import net.alvedor.repcamp.R;

public final class WorkOrderClosingSendTypesFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView list;

  @NonNull
  public final MaterialToolbar toolbar;

  private WorkOrderClosingSendTypesFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView list, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.list = list;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkOrderClosingSendTypesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout_ attributes go unresolved and the root is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkOrderClosingSendTypesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; a given parent only supplies layout params.
    View root = inflater.inflate(R.layout.work_order_closing_send_types_fragment, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkOrderClosingSendTypesFragmentBinding bind(@NonNull View rootView) {
    // Leaving the labeled block keeps the id of the first missing view for the exception.
    int id;
    missingId: {
      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The field is typed MaterialToolbar, so the view at this id must be one; a plain Toolbar
      // there makes the generic lookup throw ClassCastException.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root or this cast throws.
      return new WorkOrderClosingSendTypesFragmentBinding((ConstraintLayout) rootView, list,
          toolbar);
    }
    // id holds the failed lookup, e.g. R.id.toolbar when the list was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
