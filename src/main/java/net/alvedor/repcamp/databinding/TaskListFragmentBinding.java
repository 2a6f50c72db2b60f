/*
 * Wraps an inflated task_list_fragment view tree in typed fields, so a screen can reach its views
 * without further lookups. A caller gets an instance from inflate, which builds the tree, or from
 * bind, which takes a root that already exists. Both paths end in bind. It looks up all eight
 * child views once and then either returns a complete binding or throws an exception that names
 * the first view it could not find.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.clans.fab.FloatingActionMenu;

import net.alvedor.repcamp.R;

/**
 * Binding for the task_list_fragment layout: the task list, its current-filter line, the empty
 * view and the floating action menu.
 */
public final class TaskListFragmentBinding implements ViewBinding {
  /**
   * This field is kept private and handed out by getRoot. bind casts the root to RelativeLayout,
   * so a layout with any other root type fails there with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView currentFilter;

  @NonNull
  public final TextView emptyButtonTitle;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final TextView emptySubtitle;

  @NonNull
  public final TextView emptyTitle;

  @NonNull
  public final ConstraintLayout emptyView;

  @NonNull
  public final FloatingActionMenu fab;

  @NonNull
  public final ListView list;

  /**
   * The constructor is private, so instances come only from bind, after every view has been found;
   * no field is ever null.
   */
  private TaskListFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView currentFilter, @NonNull TextView emptyButtonTitle,
      @NonNull ImageView emptyImage, @NonNull TextView emptySubtitle,
      @NonNull TextView emptyTitle, @NonNull ConstraintLayout emptyView,
      @NonNull FloatingActionMenu fab, @NonNull ListView list) {
    this.rootView = rootView;
    this.currentFilter = currentFilter;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.fab = fab;
    this.list = list;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, because attaching would make it return parent instead of
    // the new root, and bind needs the root. The parent still supplies the layout params, and the
    // root is added to it by hand afterwards when asked.
    View root = inflater.inflate(R.layout.task_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskListFragmentBinding bind(@NonNull View rootView) {
    // This holds the id currently being looked up, so after a break it names the view that was
    // missing.
    int id;
    missingId: {
      // Views are checked in this fixed order, and the first absent one ends the search. If both
      // empty_title and list were absent, only empty_title would be reported.
      id = R.id.current_filter;
      TextView currentFilter = ViewBindings.findChildViewById(rootView, id);
      if (currentFilter == null) {
        break missingId;
      }

      id = R.id.empty_button_title;
      TextView emptyButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyButtonTitle == null) {
        break missingId;
      }

      id = R.id.empty_image;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.empty_subtitle;
      TextView emptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (emptySubtitle == null) {
        break missingId;
      }

      id = R.id.empty_title;
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.empty_view;
      ConstraintLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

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

      return new TaskListFragmentBinding((RelativeLayout) rootView, currentFilter,
          emptyButtonTitle, emptyImage, emptySubtitle, emptyTitle, emptyView, fab, list);
    }
    // getResourceName gives the full name, for example net.alvedor.repcamp:id/current_filter, and
    // that name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
