/*
 * Wraps the inflated opportunities_list_fragment layout, holding typed references to its root
 * LinearLayout and nine child views so callers avoid repeated id lookups. Both inflate overloads
 * end in bind, and calling bind on an already inflated view takes the same path. bind resolves
 * every child by id in a fixed order and builds the instance only when all of them are present.
 * Every field is final and set once in the private constructor, so a binding never changes which
 * views it points to.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.clans.fab.FloatingActionButton;

import net.alvedor.repcamp.R;

public final class OpportunitiesListFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set from R.id.empty_button_title in bind. This field and the next four come from ids starting
   * with empty_, and bind checks them first, in declaration order.
   */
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
  public final ConstraintLayout filterContainer;

  @NonNull
  public final TextView filterTitle;

  @NonNull
  public final ListView list;

  /**
   * Typed as the com.github.clans.fab FloatingActionButton. The view under R.id.new_btt must be of
   * that class, or the assignment in bind throws a ClassCastException.
   */
  @NonNull
  public final FloatingActionButton newBtt;

  private OpportunitiesListFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emptyButtonTitle, @NonNull ImageView emptyImage,
      @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle,
      @NonNull ConstraintLayout emptyView, @NonNull ConstraintLayout filterContainer,
      @NonNull TextView filterTitle, @NonNull ListView list,
      @NonNull FloatingActionButton newBtt) {
    this.rootView = rootView;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.filterContainer = filterContainer;
    this.filterTitle = filterTitle;
    this.list = list;
    this.newBtt = newBtt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpportunitiesListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach. The root therefore gets no layout params from a
    // parent, and the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpportunitiesListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so its layout params are derived, but always with attach set to false.
    // Attaching is done separately below so that the returned view is the layout's own root, which
    // bind needs, and not the parent.
    View root = inflater.inflate(R.layout.opportunities_list_fragment, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws. The one-argument
    // overload never reaches this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpportunitiesListFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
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

      id = R.id.filter_container;
      ConstraintLayout filterContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterContainer == null) {
        break missingId;
      }

      id = R.id.filter_title;
      TextView filterTitle = ViewBindings.findChildViewById(rootView, id);
      if (filterTitle == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.new_btt;
      FloatingActionButton newBtt = ViewBindings.findChildViewById(rootView, id);
      if (newBtt == null) {
        break missingId;
      }

      // Reached only when all nine lookups return non-null. The cast requires the layout's root to
      // be a LinearLayout.
      return new OpportunitiesListFragmentBinding((LinearLayout) rootView, emptyButtonTitle,
          emptyImage, emptySubtitle, emptyTitle, emptyView, filterContainer, filterTitle, list,
          newBtt);
    }
    // Runs only after a break, when id holds the id of the first missing view. If both empty_image
    // and list are absent, the lookups stop at empty_image, so the message names only that one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
