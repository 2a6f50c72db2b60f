/*
 * Wraps the leads_list_fragment layout in typed fields: inflate builds the tree, bind fetches nine
 * required children by id, and the private constructor stores them. The filter banner views, the
 * list, its empty-state views and fab all come from that one lookup pass, so callers read them
 * straight from the fields. bind throws at the first missing child, naming its id, so a binding
 * that is returned has every field set.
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

import com.github.clans.fab.FloatingActionButton;

import net.alvedor.repcamp.R;

/**
 * Binds leads_list_fragment: the filter banner, the leads ListView with its empty view, and a
 * FloatingActionButton under fab.
 */
public final class LeadsListFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it with the RelativeLayout type rather
   * than a plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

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
  public final FloatingActionButton fab;

  /**
   * Holds the filter banner; filter_container must be a ConstraintLayout because the lookup result
   * is assigned to this type.
   */
  @NonNull
  public final ConstraintLayout filterContainer;

  @NonNull
  public final TextView filterTitle;

  @NonNull
  public final ListView list;

  /**
   * Only bind calls this, once all nine lookups have succeeded.
   */
  private LeadsListFragmentBinding(@NonNull RelativeLayout rootView, @NonNull TextView emptyButtonTitle, @NonNull ImageView emptyImage, @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle, @NonNull ConstraintLayout emptyView, @NonNull FloatingActionButton fab, @NonNull ConstraintLayout filterContainer, @NonNull TextView filterTitle, @NonNull ListView list) {
    this.rootView = rootView;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.fab = fab;
    this.filterContainer = filterContainer;
    this.filterTitle = filterTitle;
    this.list = list;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeadsListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeadsListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout takes parent's layout parameters without being added;
    // attaching is left to the check below.
    View root = inflater.inflate(R.layout.leads_list_fragment, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws here, so callers passing true must supply
      // a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeadsListFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Nine lookups run in field order; if empty_image and filter_title are both missing, the error
    // names empty_image because it is checked first.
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

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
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

      // Casting assumes a RelativeLayout root; another root type raises a ClassCastException
      // instead of the missing-view error.
      return new LeadsListFragmentBinding((RelativeLayout) rootView, emptyButtonTitle, emptyImage, emptySubtitle, emptyTitle, emptyView, fab, filterContainer, filterTitle, list);
    }
    // id is left at the failing lookup, so its resource name, in package:type/name form, goes into
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
