/*
 * Gives callers typed references to the twelve child views of the work_order_fragment layout so
 * they need no id lookups of their own. Either inflate overload builds the layout and hands its
 * root to bind. bind finds each view by id in a fixed order, then either builds the holder or
 * throws a NullPointerException naming the first id it could not find. The constructor is private
 * and every field is final, so instances come only from bind and never change which views they
 * point to.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import net.alvedor.repcamp.R;

public final class WorkOrderFragmentBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot; bind casts the given root to ConstraintLayout before
   * it is stored here.
   */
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
  public final FloatingActionButton fab;

  @NonNull
  public final FloatingActionButton newWorkOrder;

  @NonNull
  public final Button notes;

  @NonNull
  public final Button reviewAndClose;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialCardView toolbarLayout;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private, so bind is the only caller, and bind reaches it only after every lookup has returned
   * a non-null view.
   */
  private WorkOrderFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyButtonTitle, @NonNull ImageView emptyImage,
      @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle,
      @NonNull ConstraintLayout emptyView, @NonNull FloatingActionButton fab,
      @NonNull FloatingActionButton newWorkOrder, @NonNull Button notes,
      @NonNull Button reviewAndClose, @NonNull TabLayout tabLayout,
      @NonNull MaterialCardView toolbarLayout, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.fab = fab;
    this.newWorkOrder = newWorkOrder;
    this.notes = notes;
    this.reviewAndClose = reviewAndClose;
    this.tabLayout = tabLayout;
    this.toolbarLayout = toolbarLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkOrderFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no parent layout parameters and stays detached; attachToParent
    // is false, so the null parent is never dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkOrderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, even when a parent is given; the parent still supplies
    // layout parameters for the root, and attaching is done by hand below so both cases end in
    // bind the same way.
    View root = inflater.inflate(R.layout.work_order_fragment, parent, false);
    // A true flag with a null parent makes the next line throw a NullPointerException before any
    // binding is attempted.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkOrderFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id still set;
    // lookups run in this order, so if notes and tab_layout are both absent, only notes is named.
    missingId: {
      id = R.id.empty_button_title;
      // findChildViewById searches the views below rootView; the variable's declared type fixes
      // the cast, so a view of another class under this id raises ClassCastException instead of
      // the missing-view error.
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

      id = R.id.new_work_order;
      FloatingActionButton newWorkOrder = ViewBindings.findChildViewById(rootView, id);
      if (newWorkOrder == null) {
        break missingId;
      }

      id = R.id.notes;
      Button notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.review_and_close;
      Button reviewAndClose = ViewBindings.findChildViewById(rootView, id);
      if (reviewAndClose == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      MaterialCardView toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type fails this cast with a
      // ClassCastException after all lookups have succeeded.
      return new WorkOrderFragmentBinding((ConstraintLayout) rootView, emptyButtonTitle, emptyImage,
          emptySubtitle, emptyTitle, emptyView, fab, newWorkOrder, notes, reviewAndClose, tabLayout,
          toolbarLayout, viewPager);
    }
    // The name has the form package:type/entry, for example "net.alvedor.repcamp:id/view_pager"
    // when only the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so id always holds the id whose lookup returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
