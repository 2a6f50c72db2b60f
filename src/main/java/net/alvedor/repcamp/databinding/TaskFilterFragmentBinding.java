/*
 * Gives typed access to a layout with a list and a toolbar. inflate builds the tree and hands it
 * to bind, which looks the list up first, then the toolbar, and throws on the first one missing. A
 * successful bind returns a binding whose fields are never reassigned.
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

/**
 * Binding for the task_filter_fragment layout: a toolbar over the list of task filters.
 */
public final class TaskFilterFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under R.id.list.
   */
  @NonNull
  public final ListView list;

  /**
   * Found under R.id.toolbar, as a MaterialToolbar.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private; bind is the only caller.
   */
  private TaskFilterFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ListView list,
      @NonNull MaterialToolbar toolbar) {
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
  public static TaskFilterFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskFilterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachment is requested, addView below does it.
    View root = inflater.inflate(R.layout.task_filter_fragment, parent, false);
    // Setting this with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskFilterFragmentBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block, skipping the return and keeping the failing id in
    // id.
    missingId: {
      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new TaskFilterFragmentBinding((ConstraintLayout) rootView, list, toolbar);
    }
    // If only the toolbar is absent, id is left at R.id.toolbar and the message ends with
    // id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
