/*
 * Holds typed references to the views of the catalog_filter_fragment layout, a LinearLayout root
 * with thirteen required children. The inflate overloads build the tree and delegate to bind. bind
 * looks up each child by id in a fixed order and jumps to the error path at the first null. It
 * constructs the instance only after all lookups succeed, so every public field is non-null and
 * getRoot returns the view that was searched.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;

import net.alvedor.repcamp.R;

public final class CatalogFilterFragmentBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind casts the searched view to LinearLayout, so a different root
   * type fails with ClassCastException after all lookups pass.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView brandImage;

  @NonNull
  public final MaterialCardView brandImageContainer;

  @NonNull
  public final TextView brandInitials;

  @NonNull
  public final MaterialCardView brandInitialsContainer;

  @NonNull
  public final TextView brandName;

  @NonNull
  public final LinearLayout brandsSection;

  @NonNull
  public final MaterialCardView categoriesContainer;

  @NonNull
  public final LinearLayout categoriesListContainer;

  @NonNull
  public final TextView chooseBrandBtt;

  /**
   * A Material MaterialSwitch; code reading or toggling it must use that class rather than the
   * platform Switch.
   */
  @NonNull
  public final MaterialSwitch onlySoldToClient;

  @NonNull
  public final ListView quickFiltersList;

  @NonNull
  public final TextView quickFiltersTitle;

  /**
   * This is the androidx.appcompat Toolbar, not MaterialToolbar as in the other catalog bindings,
   * so callers must treat it with the appcompat API.
   */
  @NonNull
  public final Toolbar toolbar;

  private CatalogFilterFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView brandImage, @NonNull MaterialCardView brandImageContainer,
      @NonNull TextView brandInitials, @NonNull MaterialCardView brandInitialsContainer,
      @NonNull TextView brandName, @NonNull LinearLayout brandsSection,
      @NonNull MaterialCardView categoriesContainer,
      @NonNull LinearLayout categoriesListContainer, @NonNull TextView chooseBrandBtt,
      @NonNull MaterialSwitch onlySoldToClient, @NonNull ListView quickFiltersList,
      @NonNull TextView quickFiltersTitle, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.brandImage = brandImage;
    this.brandImageContainer = brandImageContainer;
    this.brandInitials = brandInitials;
    this.brandInitialsContainer = brandInitialsContainer;
    this.brandName = brandName;
    this.brandsSection = brandsSection;
    this.categoriesContainer = categoriesContainer;
    this.categoriesListContainer = categoriesListContainer;
    this.chooseBrandBtt = chooseBrandBtt;
    this.onlySoldToClient = onlySoldToClient;
    this.quickFiltersList = quickFiltersList;
    this.quickFiltersTitle = quickFiltersTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogFilterFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogFilterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false so that bind receives the layout root; the parent, if given, only
    // provides layout parameters.
    View root = inflater.inflate(R.layout.catalog_filter_fragment, parent, false);
    // If attachToParent is true and parent is null, parent.addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatalogFilterFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each lookup's result is cast to the declared type on assignment, so a view of an
    // incompatible class under a known id throws ClassCastException instead of taking the
    // missing-view path.
    missingId: {
      id = R.id.brand_image;
      ImageView brandImage = ViewBindings.findChildViewById(rootView, id);
      if (brandImage == null) {
        break missingId;
      }

      id = R.id.brand_image_container;
      MaterialCardView brandImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (brandImageContainer == null) {
        break missingId;
      }

      id = R.id.brand_initials;
      TextView brandInitials = ViewBindings.findChildViewById(rootView, id);
      if (brandInitials == null) {
        break missingId;
      }

      id = R.id.brand_initials_container;
      MaterialCardView brandInitialsContainer = ViewBindings.findChildViewById(rootView, id);
      if (brandInitialsContainer == null) {
        break missingId;
      }

      id = R.id.brand_name;
      TextView brandName = ViewBindings.findChildViewById(rootView, id);
      if (brandName == null) {
        break missingId;
      }

      id = R.id.brands_section;
      LinearLayout brandsSection = ViewBindings.findChildViewById(rootView, id);
      if (brandsSection == null) {
        break missingId;
      }

      id = R.id.categories_container;
      MaterialCardView categoriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoriesContainer == null) {
        break missingId;
      }

      id = R.id.categories_list_container;
      LinearLayout categoriesListContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoriesListContainer == null) {
        break missingId;
      }

      // This id is camelCase in the layout, so its constant is R.id.chooseBrandBtt rather than a
      // snake_case name.
      id = R.id.chooseBrandBtt;
      TextView chooseBrandBtt = ViewBindings.findChildViewById(rootView, id);
      if (chooseBrandBtt == null) {
        break missingId;
      }

      id = R.id.only_sold_to_client;
      MaterialSwitch onlySoldToClient = ViewBindings.findChildViewById(rootView, id);
      if (onlySoldToClient == null) {
        break missingId;
      }

      id = R.id.quick_filters_list;
      ListView quickFiltersList = ViewBindings.findChildViewById(rootView, id);
      if (quickFiltersList == null) {
        break missingId;
      }

      id = R.id.quick_filters_title;
      TextView quickFiltersTitle = ViewBindings.findChildViewById(rootView, id);
      if (quickFiltersTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Several arguments share a type, such as brandImageContainer, brandInitialsContainer and
      // categoriesContainer; the order must match the constructor exactly, because swapping them
      // would compile and bind the wrong views.
      return new CatalogFilterFragmentBinding((LinearLayout) rootView, brandImage,
          brandImageContainer, brandInitials, brandInitialsContainer, brandName, brandsSection,
          categoriesContainer, categoriesListContainer, chooseBrandBtt, onlySoldToClient,
          quickFiltersList, quickFiltersTitle, toolbar);
    }
    // This names the missing view as package:type/entry, for example
    // "net.alvedor.repcamp:id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only after a lookup has returned null, with id naming that lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
