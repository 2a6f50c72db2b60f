/*
 * Gives typed access to the settings_list_fragment layout, whose SlidingPaneLayout root has a
 * RecyclerView at list_pane and a FragmentContainerView at detail_container beneath it. Either
 * inflate overload passes the inflated view to bind, which looks up both children by ID. The root
 * is then exposed twice, through getRoot and through the public slidingPaneLayout field, and both
 * refer to the same object.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#settings_list_fragment}. */
public final class SettingsListFragmentBinding implements ViewBinding {
  /**
   * The same object as slidingPaneLayout, because bind passes rootView for both.
   */
  @NonNull
  private final SlidingPaneLayout rootView;

  /** The view at {@code R.id.detail_container}. */
  @NonNull
  public final FragmentContainerView detailContainer;

  /** The view at {@code R.id.list_pane}. */
  @NonNull
  public final RecyclerView listPane;

  /** The root view of the layout. */
  @NonNull
  public final SlidingPaneLayout slidingPaneLayout;

  private SettingsListFragmentBinding(
      @NonNull SlidingPaneLayout rootView,
      @NonNull FragmentContainerView detailContainer,
      @NonNull RecyclerView listPane,
      @NonNull SlidingPaneLayout slidingPaneLayout) {
    this.rootView = rootView;
    this.detailContainer = detailContainer;
    this.listPane = listPane;
    this.slidingPaneLayout = slidingPaneLayout;
  }

  @NonNull
  @Override
  public SlidingPaneLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params, so its layout_ attributes from the XML apply
    // only after it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsListFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.detail_container;
      FragmentContainerView detailContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailContainer == null) {
        break missingId;
      }

      id = R.id.list_pane;
      RecyclerView listPane = ViewBindings.findChildViewById(rootView, id);
      if (listPane == null) {
        break missingId;
      }

      // The root is not looked up by ID, so no missing-ID error can come from it. If rootView is
      // not a SlidingPaneLayout, this cast throws ClassCastException after both child lookups have
      // passed.
      SlidingPaneLayout slidingPaneLayout = (SlidingPaneLayout) rootView;

      return new SettingsListFragmentBinding((SlidingPaneLayout) rootView, detailContainer,
          listPane, slidingPaneLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
