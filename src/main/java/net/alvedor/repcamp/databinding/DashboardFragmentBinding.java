/*
 * Collects typed references to the twenty views the dashboard layout needs: three ImageViews,
 * eight TextViews, four LinearLayouts, two MaterialButtons, a plain View, a TabLayout and a
 * ViewPager. inflate builds the layout and passes its root to bind. bind checks every view by id
 * in a fixed order and hands them to the private constructor, whose parameter order must match
 * that call. If any lookup returns null, bind stops there and throws a NullPointerException naming
 * that id, so an instance never holds a null field.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import net.alvedor.repcamp.R;

/**
 * Binding for R.layout.dashboard_fragment: company header, counters, shortcut buttons and the drafts pager.
 */
public final class DashboardFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ImageView companyLogo;

  @NonNull
  public final TextView companyName;

  @NonNull
  public final TextView lastSyncro;

  /**
   * Declared as a plain View, so bind accepts whatever view class carries this id and only
   * requires that it exists.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final LinearLayout numAccountsContainer;

  @NonNull
  public final TextView numAccounts;

  @NonNull
  public final TextView numAccountsLabel;

  @NonNull
  public final LinearLayout numItemsContainer;

  @NonNull
  public final TextView numItems;

  @NonNull
  public final TextView numItemsLabel;

  @NonNull
  public final ImageView secondActionIcon;

  @NonNull
  public final TextView secondActionBtt;

  @NonNull
  public final ImageView thirdActionIcon;

  @NonNull
  public final TextView thirdActionBtt;

  @NonNull
  public final LinearLayout goToCart;

  @NonNull
  public final LinearLayout goOrderArchive;

  @NonNull
  public final MaterialButton goToMedia;

  @NonNull
  public final MaterialButton goToSync;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Parameters follow the same order as the lookups in bind. Reordering one side without the other
   * would still compile where the types match, as with the many TextViews, and would put views in
   * the wrong fields.
   */
  private DashboardFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TabLayout tabLayout, @NonNull ImageView companyLogo, @NonNull TextView companyName, @NonNull TextView lastSyncro, @NonNull View separator, @NonNull LinearLayout numAccountsContainer, @NonNull TextView numAccounts, @NonNull TextView numAccountsLabel, @NonNull LinearLayout numItemsContainer, @NonNull TextView numItems, @NonNull TextView numItemsLabel, @NonNull ImageView secondActionIcon, @NonNull TextView secondActionBtt, @NonNull ImageView thirdActionIcon, @NonNull TextView thirdActionBtt, @NonNull LinearLayout goToCart, @NonNull LinearLayout goOrderArchive, @NonNull MaterialButton goToMedia, @NonNull MaterialButton goToSync, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.companyLogo = companyLogo;
    this.companyName = companyName;
    this.lastSyncro = lastSyncro;
    this.separator = separator;
    this.numAccountsContainer = numAccountsContainer;
    this.numAccounts = numAccounts;
    this.numAccountsLabel = numAccountsLabel;
    this.numItemsContainer = numItemsContainer;
    this.numItems = numItems;
    this.numItemsLabel = numItemsLabel;
    this.secondActionIcon = secondActionIcon;
    this.secondActionBtt = secondActionBtt;
    this.thirdActionIcon = thirdActionIcon;
    this.thirdActionBtt = thirdActionBtt;
    this.goToCart = goToCart;
    this.goOrderArchive = goOrderArchive;
    this.goToMedia = goToMedia;
    this.goToSync = goToSync;
    this.viewPager = viewPager;
  }

  /**
   * Returns the root passed to bind, narrowed to ConstraintLayout so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container; use the
   * three-argument form when the root will be placed in one.
   */
  @NonNull
  public static DashboardFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater derive layout params from it. addView
    // below does the attaching, so the returned root is the layout itself rather than the parent.
    View root = inflater.inflate(R.layout.dashboard_fragment, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardFragmentBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so when a break leaves the block it still holds the id
    // that failed.
    int id;
    missingId: {
      // Lookups run top to bottom and stop at the first null; if both tab_layout and view_pager
      // are absent, only tab_layout is reported.
      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.company_logo;
      ImageView companyLogo = ViewBindings.findChildViewById(rootView, id);
      if (companyLogo == null) {
        break missingId;
      }

      id = R.id.company_name;
      TextView companyName = ViewBindings.findChildViewById(rootView, id);
      if (companyName == null) {
        break missingId;
      }

      id = R.id.last_syncro;
      TextView lastSyncro = ViewBindings.findChildViewById(rootView, id);
      if (lastSyncro == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.num_accounts_container;
      LinearLayout numAccountsContainer = ViewBindings.findChildViewById(rootView, id);
      if (numAccountsContainer == null) {
        break missingId;
      }

      id = R.id.num_accounts;
      TextView numAccounts = ViewBindings.findChildViewById(rootView, id);
      if (numAccounts == null) {
        break missingId;
      }

      id = R.id.num_accounts_label;
      TextView numAccountsLabel = ViewBindings.findChildViewById(rootView, id);
      if (numAccountsLabel == null) {
        break missingId;
      }

      id = R.id.num_items_container;
      LinearLayout numItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (numItemsContainer == null) {
        break missingId;
      }

      id = R.id.num_items;
      TextView numItems = ViewBindings.findChildViewById(rootView, id);
      if (numItems == null) {
        break missingId;
      }

      id = R.id.num_items_label;
      TextView numItemsLabel = ViewBindings.findChildViewById(rootView, id);
      if (numItemsLabel == null) {
        break missingId;
      }

      id = R.id.second_action_icon;
      ImageView secondActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondActionIcon == null) {
        break missingId;
      }

      id = R.id.second_action_btt;
      TextView secondActionBtt = ViewBindings.findChildViewById(rootView, id);
      if (secondActionBtt == null) {
        break missingId;
      }

      id = R.id.third_action_icon;
      ImageView thirdActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (thirdActionIcon == null) {
        break missingId;
      }

      id = R.id.third_action_btt;
      TextView thirdActionBtt = ViewBindings.findChildViewById(rootView, id);
      if (thirdActionBtt == null) {
        break missingId;
      }

      id = R.id.go_to_cart;
      LinearLayout goToCart = ViewBindings.findChildViewById(rootView, id);
      if (goToCart == null) {
        break missingId;
      }

      id = R.id.go_order_archive;
      LinearLayout goOrderArchive = ViewBindings.findChildViewById(rootView, id);
      if (goOrderArchive == null) {
        break missingId;
      }

      id = R.id.go_to_media;
      MaterialButton goToMedia = ViewBindings.findChildViewById(rootView, id);
      if (goToMedia == null) {
        break missingId;
      }

      id = R.id.go_to_sync;
      MaterialButton goToSync = ViewBindings.findChildViewById(rootView, id);
      if (goToSync == null) {
        break missingId;
      }

      // Checked last, so a missing view_pager is reported only when all nineteen earlier views
      // were found.
      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only after all twenty lookups succeed. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new DashboardFragmentBinding((ConstraintLayout) rootView, tabLayout, companyLogo, companyName, lastSyncro, separator, numAccountsContainer, numAccounts, numAccountsLabel, numItemsContainer, numItems, numItemsLabel, secondActionIcon, secondActionBtt, thirdActionIcon, thirdActionBtt, goToCart, goOrderArchive, goToMedia, goToSync, viewPager);
    }
    // This local may share the label's name because labels live in their own namespace.
    // getResourceName turns the int id into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
