/*
 * Binds the order_history_pager_fragment layout: a ConstraintLayout root with a filter container
 * and title, a TabLayout, a ViewPager and an included sub-layout under R.id.toggle_button_view.
 * For the included sub-layout, the field stores a SegmentedButtonsViewBinding built from that
 * view, not the view itself. inflate feeds the root to bind, which checks the children in order
 * and throws on the first missing id. The nested bind runs in the middle of that sequence.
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

public final class OrderHistoryPagerFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout filterContainer;

  @NonNull
  public final TextView filterTitle;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Not a View but a nested binding, built in bind from the view under R.id.toggle_button_view.
   * Its own children are reached through this field.
   */
  @NonNull
  public final SegmentedButtonsViewBinding toggleButtonView;

  @NonNull
  public final ViewPager viewPager;

  private OrderHistoryPagerFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout filterContainer, @NonNull TextView filterTitle,
      @NonNull TabLayout tabLayout, @NonNull SegmentedButtonsViewBinding toggleButtonView,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.filterContainer = filterContainer;
    this.filterTitle = filterTitle;
    this.tabLayout = tabLayout;
    this.toggleButtonView = toggleButtonView;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderHistoryPagerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderHistoryPagerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.order_history_pager_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderHistoryPagerFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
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

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toggle_button_view;
      // Looked up as a plain View because only the nested binding made from it is stored. The null
      // check still lets the error name toggle_button_view.
      View toggleButtonView = ViewBindings.findChildViewById(rootView, id);
      if (toggleButtonView == null) {
        break missingId;
      }
      // Runs before view_pager is checked. Any exception thrown by this nested bind is raised
      // outside the break path, so it propagates unchanged instead of producing the missing-view
      // message below.
      SegmentedButtonsViewBinding binding_toggleButtonView = SegmentedButtonsViewBinding.bind(toggleButtonView);

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when the four direct lookups succeed and the nested bind returns. The root
      // must be a ConstraintLayout.
      return new OrderHistoryPagerFragmentBinding((ConstraintLayout) rootView, filterContainer,
          filterTitle, tabLayout, binding_toggleButtonView, viewPager);
    }
    // id names the last id assigned before the break. It is never the nested binding's own
    // children.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
