/*
 * Wraps the work_order_history_fragment layout in a holder of typed view references, one of which
 * is a nested holder rather than a plain view. inflate builds the layout and passes its root to
 * bind. bind finds five views by id in a fixed order and wraps the toggle_button_view one with
 * SegmentedButtonsViewBinding.bind. It then builds the holder, or throws a NullPointerException
 * naming the first missing id.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.alvedor.repcamp.R;

public final class WorkOrderHistoryFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout filterContainer;

  @NonNull
  public final TextView filterTitle;

  /**
   * Holds a nested binding rather than a raw view, so callers reach the views inside that block
   * through this object.
   */
  @NonNull
  public final SegmentedButtonsViewBinding toggleButtonView;

  @NonNull
  public final TabLayout workOrderHistoricPagerBody;

  @NonNull
  public final ViewPager workOrderHistoricViewPager;

  private WorkOrderHistoryFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout filterContainer, @NonNull TextView filterTitle,
      @NonNull SegmentedButtonsViewBinding toggleButtonView,
      @NonNull TabLayout workOrderHistoricPagerBody,
      @NonNull ViewPager workOrderHistoricViewPager) {
    this.rootView = rootView;
    this.filterContainer = filterContainer;
    this.filterTitle = filterTitle;
    this.toggleButtonView = toggleButtonView;
    this.workOrderHistoricPagerBody = workOrderHistoricPagerBody;
    this.workOrderHistoricViewPager = workOrderHistoricViewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkOrderHistoryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkOrderHistoryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next lines, so a given parent only supplies layout parameters; a
    // true flag with a null parent fails on addView before bind runs.
    View root = inflater.inflate(R.layout.work_order_history_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkOrderHistoryFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups stop at the first null, so when several views are missing only the earliest in this
    // order is reported.
    missingId: {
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

      id = R.id.toggle_button_view;
      // Found as a plain View because only the nested binding needs a concrete type for it.
      View toggleButtonView = ViewBindings.findChildViewById(rootView, id);
      if (toggleButtonView == null) {
        break missingId;
      }
      // The nested bind runs as soon as this view is found, before the pager lookups below, so it
      // has already run even when a later lookup fails.
      SegmentedButtonsViewBinding binding_toggleButtonView = SegmentedButtonsViewBinding.bind(toggleButtonView);

      id = R.id.workOrderHistoricPagerBody;
      TabLayout workOrderHistoricPagerBody = ViewBindings.findChildViewById(rootView, id);
      if (workOrderHistoricPagerBody == null) {
        break missingId;
      }

      id = R.id.workOrderHistoricViewPager;
      ViewPager workOrderHistoricViewPager = ViewBindings.findChildViewById(rootView, id);
      if (workOrderHistoricViewPager == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type fails this cast with a
      // ClassCastException.
      return new WorkOrderHistoryFragmentBinding((ConstraintLayout) rootView, filterContainer,
          filterTitle, binding_toggleButtonView, workOrderHistoricPagerBody,
          workOrderHistoricViewPager);
    }
    // Ids keep their declared spelling, for example
    // "net.alvedor.repcamp:id/workOrderHistoricViewPager".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
