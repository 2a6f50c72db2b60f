/*
 * Holds typed references to the notes_fragment layout: a list view, a floating action button, and
 * an empty-state group with an image, title, subtitle and button title inside a nested
 * ConstraintLayout. Its shape matches MediaFragmentBinding, except that a ListView and a single
 * button replace the grid and the menu. bind checks the seven children by id in order, throws on
 * the first one absent, and otherwise builds the binding through the private constructor.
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

import com.github.clans.fab.FloatingActionButton;

import net.alvedor.repcamp.R;

public final class NotesFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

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
  public final ListView listView;

  /**
   * This is the FloatingActionButton from com.github.clans.fab, not the Material Components class,
   * so the view under new_btt must be of this class or bind fails with ClassCastException.
   */
  @NonNull
  public final FloatingActionButton newBtt;

  private NotesFragmentBinding(@NonNull ConstraintLayout rootView,
                               @NonNull TextView emptyButtonTitle, @NonNull ImageView emptyImage,
                               @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle,
                               @NonNull ConstraintLayout emptyView, @NonNull ListView listView,
                               @NonNull FloatingActionButton newBtt) {
    this.rootView = rootView;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.listView = listView;
    this.newBtt = newBtt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root stays detached, and its layout_ attributes get no layout params
    // until a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the returned root is this layout rather than parent; it
    // is attached below only when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.notes_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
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

      // If list_view is missing but every earlier id was found, id is R.id.list_view when the
      // break lands, and new_btt is never looked up.
      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.new_btt;
      FloatingActionButton newBtt = ViewBindings.findChildViewById(rootView, id);
      if (newBtt == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast fails after all seven children
      // were found.
      return new NotesFragmentBinding((ConstraintLayout) rootView, emptyButtonTitle, emptyImage,
          emptySubtitle, emptyTitle, emptyView, listView, newBtt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
