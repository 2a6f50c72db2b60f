/*
 * Wraps the catalog screen layout, whose root is a RelativeLayout, in a holder that exposes twelve
 * views as final fields: LinearLayouts, TextViews, a GridView, a ListView, an ImageView and a
 * ConstraintLayout. Both inflate overloads end in bind, and bind can also be called on a tree the
 * caller already inflated. bind resolves every id before constructing anything, so a holder exists
 * only when all twelve views were found. Callers may then use the fields without null checks.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

public final class CatalogFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as a RelativeLayout so callers need
   * no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout catalogFilterContainer;

  /**
   * Both a GridView and a ListView are bound, and bind requires each to be present in the layout.
   */
  @NonNull
  public final GridView catalogGrid;

  @NonNull
  public final ListView catalogList;

  @NonNull
  public final TextView currentCustomerName;

  @NonNull
  public final TextView currentFilterName;

  @NonNull
  public final LinearLayout currentOrderInfo;

  @NonNull
  public final TextView currentSubtotal;

  @NonNull
  public final TextView emptyButtonTitle;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final TextView emptySubtitle;

  @NonNull
  public final TextView emptyTitle;

  /**
   * The empty-state texts and image above are looked up from rootView, each independently, not
   * from this view.
   */
  @NonNull
  public final ConstraintLayout emptyView;

  /**
   * Private so instances come only from bind, which has already checked every argument for null.
   */
  private CatalogFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout catalogFilterContainer, @NonNull GridView catalogGrid,
      @NonNull ListView catalogList, @NonNull TextView currentCustomerName,
      @NonNull TextView currentFilterName, @NonNull LinearLayout currentOrderInfo,
      @NonNull TextView currentSubtotal, @NonNull TextView emptyButtonTitle,
      @NonNull ImageView emptyImage, @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle,
      @NonNull ConstraintLayout emptyView) {
    this.rootView = rootView;
    this.catalogFilterContainer = catalogFilterContainer;
    this.catalogGrid = catalogGrid;
    this.catalogList = catalogList;
    this.currentCustomerName = currentCustomerName;
    this.currentFilterName = currentFilterName;
    this.currentOrderInfo = currentOrderInfo;
    this.currentSubtotal = currentSubtotal;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent only supplies layout params, and attachment,
    // if asked for, happens once through addView below.
    View root = inflater.inflate(R.layout.catalog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatalogFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in field order, from catalog_filter_container first to empty_view last. When
    // several ids are absent, only the earliest one is reported.
    missingId: {
      LinearLayout catalogFilterContainer = ViewBindings.findChildViewById(rootView, R.id.catalog_filter_container);
      if (catalogFilterContainer == null) {
        id = R.id.catalog_filter_container;
        break missingId;
      }
      GridView catalogGrid = ViewBindings.findChildViewById(rootView, R.id.catalog_grid);
      if (catalogGrid == null) {
        id = R.id.catalog_grid;
        break missingId;
      }
      ListView catalogList = ViewBindings.findChildViewById(rootView, R.id.catalog_list);
      if (catalogList == null) {
        id = R.id.catalog_list;
        break missingId;
      }
      TextView currentCustomerName = ViewBindings.findChildViewById(rootView, R.id.current_customer_name);
      if (currentCustomerName == null) {
        id = R.id.current_customer_name;
        break missingId;
      }
      TextView currentFilterName = ViewBindings.findChildViewById(rootView, R.id.current_filter_name);
      if (currentFilterName == null) {
        id = R.id.current_filter_name;
        break missingId;
      }
      LinearLayout currentOrderInfo = ViewBindings.findChildViewById(rootView, R.id.current_order_info);
      if (currentOrderInfo == null) {
        id = R.id.current_order_info;
        break missingId;
      }
      TextView currentSubtotal = ViewBindings.findChildViewById(rootView, R.id.current_subtotal);
      if (currentSubtotal == null) {
        id = R.id.current_subtotal;
        break missingId;
      }
      TextView emptyButtonTitle = ViewBindings.findChildViewById(rootView, R.id.empty_button_title);
      if (emptyButtonTitle == null) {
        id = R.id.empty_button_title;
        break missingId;
      }
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, R.id.empty_image);
      if (emptyImage == null) {
        id = R.id.empty_image;
        break missingId;
      }
      TextView emptySubtitle = ViewBindings.findChildViewById(rootView, R.id.empty_subtitle);
      if (emptySubtitle == null) {
        id = R.id.empty_subtitle;
        break missingId;
      }
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, R.id.empty_title);
      if (emptyTitle == null) {
        id = R.id.empty_title;
        break missingId;
      }
      ConstraintLayout emptyView = ViewBindings.findChildViewById(rootView, R.id.empty_view);
      if (emptyView == null) {
        id = R.id.empty_view;
        break missingId;
      }
      // Reached only when all twelve lookups succeeded. The root cast fails with
      // ClassCastException if the layout root is not a RelativeLayout.
      return new CatalogFragmentBinding((RelativeLayout) rootView, catalogFilterContainer,
          catalogGrid, catalogList, currentCustomerName, currentFilterName, currentOrderInfo,
          currentSubtotal, emptyButtonTitle, emptyImage, emptySubtitle, emptyTitle, emptyView);
    }
    // Example: if catalog_grid is missing, the first lookup passes and the second sets id to
    // R.id.catalog_grid. The message then ends with that id's full resource name in
    // package:id/catalog_grid form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
