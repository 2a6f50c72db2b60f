/*
 * Gives typed access to a layout made of a frame container and a list. inflate builds the tree and
 * passes it to bind, which requires both children and then wraps the root. It uses the same child
 * ids as SoldItemsFilteredFragmentBinding; only the inflated layout differs.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

/**
 * Binding for R.layout.sold_items_filter_fragment: the list of filter values of the sold items.
 */
public final class SoldItemsFilterFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under R.id.empty; typed as a FrameLayout, so any content inside it is not bound here.
   */
  @NonNull
  public final FrameLayout empty;

  /**
   * Found under R.id.list_view.
   */
  @NonNull
  public final ListView listView;

  /**
   * Only bind calls this, after both lookups have succeeded.
   */
  private SoldItemsFilterFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout empty, @NonNull ListView listView) {
    this.rootView = rootView;
    this.empty = empty;
    this.listView = listView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoldItemsFilterFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoldItemsFilterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sold_items_filter_fragment, parent, false);
    // If this is true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoldItemsFilterFragmentBinding bind(@NonNull View rootView) {
    int id;
    // empty is looked up first, so if both children are missing only R.id.empty is reported.
    missingId: {
      id = R.id.empty;
      FrameLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new SoldItemsFilterFragmentBinding((ConstraintLayout) rootView, empty, listView);
    }
    // For example, a layout lacking only list_view produces a message ending with id/list_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
