/*
 * Gives typed access to a layout with a list plus a nested ConstraintLayout and its image and
 * three text views. inflate builds the tree and passes it to bind, which resolves all six children
 * in a fixed order and throws on the first one that is absent. The finished binding just exposes
 * those views and the root.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

/**
 * Binding for R.layout.sold_items_general_fragment: all items a customer bought and the empty state.
 */
public final class SoldItemsGeneralFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under R.id.empty_button_title; only the text view is bound, not any clickable parent.
   */
  @NonNull
  public final TextView emptyButtonTitle;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final TextView emptySubtitle;

  @NonNull
  public final TextView emptyTitle;

  /**
   * A second ConstraintLayout, distinct from the root, found under R.id.empty_view.
   */
  @NonNull
  public final ConstraintLayout emptyView;

  /**
   * Found under R.id.list_view.
   */
  @NonNull
  public final ListView listView;

  /**
   * Private; bind is the only caller, after all six lookups succeed.
   */
  private SoldItemsGeneralFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView emptyButtonTitle, @NonNull ImageView emptyImage, @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle, @NonNull ConstraintLayout emptyView, @NonNull ListView listView) {
    this.rootView = rootView;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.listView = listView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoldItemsGeneralFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoldItemsGeneralFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned root is always the layout's own top view.
    View root = inflater.inflate(R.layout.sold_items_general_fragment, parent, false);
    // With this flag set, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoldItemsGeneralFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each child is searched from rootView, not from emptyView, so the lookups do not depend on
    // where the empty-state views sit below the root.
    missingId: {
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

      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, even when all six
      // children were found.
      return new SoldItemsGeneralFragmentBinding((ConstraintLayout) rootView, emptyButtonTitle, emptyImage, emptySubtitle, emptyTitle, emptyView, listView);
    }
    // Example: if empty_title is missing, the first three lookups pass, id is left at
    // R.id.empty_title, and the message ends with id/empty_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
