/*
 * Holds typed references to the views of the cases_list_fragment layout, whose root is a
 * LinearLayout. The inflate overloads create the tree and delegate to bind. bind resolves thirteen
 * children in a fixed order and either builds a complete instance or throws on the first one it
 * cannot find. Every public field is therefore non-null on any instance that exists, and getRoot
 * returns the same view that was searched.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import net.alvedor.repcamp.R;

public final class CasesListFragmentBinding implements ViewBinding {
  /**
   * Root LinearLayout returned by getRoot; a layout with a different root type makes the cast in
   * bind throw ClassCastException once all lookups have passed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton all;

  @NonNull
  public final MaterialButton assignedToMe;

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
   * This is the clans library FloatingActionButton, not the Material one, so code that casts or
   * assigns newBtt must import that same class.
   */
  @NonNull
  public final FloatingActionButton newBtt;

  @NonNull
  public final MaterialButtonToggleGroup toggleButton;

  @NonNull
  public final MaterialButton watching;

  private CasesListFragmentBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton all,
      @NonNull MaterialButton assignedToMe, @NonNull TextView emptyButtonTitle,
      @NonNull ImageView emptyImage, @NonNull TextView emptySubtitle,
      @NonNull TextView emptyTitle, @NonNull ConstraintLayout emptyView,
      @NonNull ConstraintLayout filterContainer, @NonNull TextView filterTitle,
      @NonNull ListView list, @NonNull FloatingActionButton newBtt,
      @NonNull MaterialButtonToggleGroup toggleButton, @NonNull MaterialButton watching) {
    this.rootView = rootView;
    this.all = all;
    this.assignedToMe = assignedToMe;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.filterContainer = filterContainer;
    this.filterTitle = filterTitle;
    this.list = list;
    this.newBtt = newBtt;
    this.toggleButton = toggleButton;
    this.watching = watching;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CasesListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attachment; the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CasesListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the returned view as the layout root, which bind needs; the parent,
    // when given, only provides layout parameters.
    View root = inflater.inflate(R.layout.cases_list_fragment, parent, false);
    // When true, parent must be non-null, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CasesListFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run from all through watching, and the first null stops the search; if
    // assigned_to_me and new_btt are both absent, only assigned_to_me is reported.
    missingId: {
      id = R.id.all;
      MaterialButton all = ViewBindings.findChildViewById(rootView, id);
      if (all == null) {
        break missingId;
      }

      id = R.id.assigned_to_me;
      MaterialButton assignedToMe = ViewBindings.findChildViewById(rootView, id);
      if (assignedToMe == null) {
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

      // This id is written in camelCase in the layout, so its constant is R.id.toggleButton,
      // unlike the snake_case ids around it.
      id = R.id.toggleButton;
      MaterialButtonToggleGroup toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      id = R.id.watching;
      MaterialButton watching = ViewBindings.findChildViewById(rootView, id);
      if (watching == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; emptySubtitle and emptyTitle are
      // both TextView, as are filterTitle and emptyButtonTitle, so swapping them would still
      // compile but bind the wrong views.
      return new CasesListFragmentBinding((LinearLayout) rootView, all, assignedToMe,
          emptyButtonTitle, emptyImage, emptySubtitle, emptyTitle, emptyView, filterContainer,
          filterTitle, list, newBtt, toggleButton, watching);
    }
    // getResourceName gives the package:type/entry form, for example
    // "net.alvedor.repcamp:id/watching" when the watching button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown only after a lookup has returned null, so the message always names one of the
    // thirteen ids above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
