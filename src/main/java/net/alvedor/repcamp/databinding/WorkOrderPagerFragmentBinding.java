/*
 * Gives typed access to the six child views of the work_order_pager_fragment layout, whose root is
 * a LinearLayout. inflate builds the layout and hands its root to bind. bind looks the views up by
 * id in a fixed order and builds the holder, or throws a NullPointerException naming the first
 * missing id. The private constructor sets every final field once, so a holder never changes its
 * views.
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

import net.alvedor.repcamp.R;

public final class WorkOrderPagerFragmentBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, so getRoot returns that type and bind must cast to it.
   */
  @NonNull
  private final LinearLayout rootView;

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

  /**
   * Private, so only bind creates instances, after all six lookups have succeeded.
   */
  private WorkOrderPagerFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emptyButtonTitle, @NonNull ImageView emptyImage,
      @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle,
      @NonNull ConstraintLayout emptyView, @NonNull ListView list) {
    this.rootView = rootView;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkOrderPagerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no parent layout parameters and no attaching; the false flag keeps the null
    // parent from being used.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkOrderPagerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a given parent only supplies layout parameters, and attaching
    // is done by hand so both paths reach bind.
    View root = inflater.inflate(R.layout.work_order_pager_fragment, parent, false);
    // A true flag with a null parent throws a NullPointerException here, before any lookup.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkOrderPagerFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id still set; since lookups stop at the first null, only
    // the earliest missing id in this order is named.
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

      id = R.id.list;
      // The declared ListView type fixes the cast, so a view of another class under this id raises
      // ClassCastException, not the missing-view error.
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The root must be a LinearLayout; a ConstraintLayout or other root type fails this cast
      // with a ClassCastException.
      return new WorkOrderPagerFragmentBinding((LinearLayout) rootView, emptyButtonTitle, emptyImage,
          emptySubtitle, emptyTitle, emptyView, list);
    }
    // For example "net.alvedor.repcamp:id/empty_view" when the fifth lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
