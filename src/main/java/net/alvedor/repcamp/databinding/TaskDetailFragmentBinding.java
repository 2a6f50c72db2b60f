/*
 * Gives typed access to a layout whose root is a RelativeLayout and whose children are a list and
 * a FloatingActionMenu from the com.github.clans.fab library. inflate builds the tree and bind
 * requires both children before wrapping the root. Any absent child makes bind throw, naming its
 * id.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.clans.fab.FloatingActionMenu;

import net.alvedor.repcamp.R;

/**
 * Binding for the task_detail_fragment layout: the detail list and its floating action menu.
 */
public final class TaskDetailFragmentBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout, unlike the ConstraintLayout roots of the other bindings.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found under R.id.fab.
   */
  @NonNull
  public final FloatingActionMenu fab;

  @NonNull
  public final ListView list;

  private TaskDetailFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionMenu fab, @NonNull ListView list) {
    this.rootView = rootView;
    this.fab = fab;
    this.list = list;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.task_detail_fragment, parent, false);
    // When true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskDetailFragmentBinding bind(@NonNull View rootView) {
    int id;
    // fab is checked before list; if both are missing only R.id.fab is reported.
    missingId: {
      id = R.id.fab;
      FloatingActionMenu fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The cast to RelativeLayout throws ClassCastException if the layout's root is of another
      // type.
      return new TaskDetailFragmentBinding((RelativeLayout) rootView, fab, list);
    }
    // For example, a layout without list yields a message ending with id/list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
