/*
 * Binds the suspects list layout, a FrameLayout root holding a ListView, a FloatingActionButton
 * from com.github.clans.fab, and an empty-state ConstraintLayout with an image and three text
 * views. inflate builds the tree and forwards the root to bind. bind looks up all seven children
 * by id and only then calls the private constructor, so every public field holds a found view.
 * Callers reach the tree through getRoot and the individual widgets through the fields.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.clans.fab.FloatingActionButton;

import net.alvedor.repcamp.R;

public final class SuspectsListFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton addSuspectBtt;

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
  public final ListView list;

  private SuspectsListFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton addSuspectBtt, @NonNull TextView emptyButtonTitle,
      @NonNull ImageView emptyImage, @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle,
      @NonNull ConstraintLayout emptyView, @NonNull ListView list) {
    this.rootView = rootView;
    this.addSuspectBtt = addSuspectBtt;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.list = list;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SuspectsListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SuspectsListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes layout parameters here; the optional addView below needs it
    // to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.suspects_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SuspectsListFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.add_suspect_btt;
      // If the view with this id is of another class, the assignment fails with ClassCastException
      // instead of reaching the null check.
      FloatingActionButton addSuspectBtt = ViewBindings.findChildViewById(rootView, id);
      if (addSuspectBtt == null) {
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

      // The list and all the empty-state views are required alike, so a layout lacking any one of
      // them cannot be bound.
      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The root cast assumes a FrameLayout; a different root type throws ClassCastException.
      return new SuspectsListFragmentBinding((FrameLayout) rootView, addSuspectBtt, emptyButtonTitle,
          emptyImage, emptySubtitle, emptyTitle, emptyView, list);
    }
    // Only the first absent view is reported, because lookups stop at the first break. If
    // empty_image and list are both missing, the message names empty_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
