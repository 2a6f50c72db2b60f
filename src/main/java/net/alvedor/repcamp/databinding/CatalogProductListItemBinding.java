/*
 * Holds the views of the product list item layout, whose root is a ConstraintLayout with nine
 * bound children: a MaterialCardView, a ConstraintLayout and seven TextViews. inflate produces the
 * tree from R.layout.catalog_product_list_item and delegates to bind. bind checks ids in
 * declaration order and returns a holder only when none is missing. The same bind works on any
 * view tree the caller already has, as long as it carries these ids.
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

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class CatalogProductListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as TextView, so the view with id add_btt must be a TextView or a subclass for bind to
   * accept it.
   */
  @NonNull
  public final TextView addBtt;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView discountTag;

  @NonNull
  public final TextView featuredTag;

  @NonNull
  public final TextView finalUnitPrice;

  @NonNull
  public final TextView isNewLabel;

  @NonNull
  public final TextView name;

  /**
   * A second ConstraintLayout inside the root. It is looked up from rootView like the rest and is
   * not used as the parent for the other lookups.
   */
  @NonNull
  public final ConstraintLayout tagsContainer;

  @NonNull
  public final TextView unitPrice;

  private CatalogProductListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addBtt, @NonNull MaterialCardView cardView,
      @NonNull TextView discountTag, @NonNull TextView featuredTag,
      @NonNull TextView finalUnitPrice, @NonNull TextView isNewLabel, @NonNull TextView name,
      @NonNull ConstraintLayout tagsContainer, @NonNull TextView unitPrice) {
    this.rootView = rootView;
    this.addBtt = addBtt;
    this.cardView = cardView;
    this.discountTag = discountTag;
    this.featuredTag = featuredTag;
    this.finalUnitPrice = finalUnitPrice;
    this.isNewLabel = isNewLabel;
    this.name = name;
    this.tagsContainer = tagsContainer;
    this.unitPrice = unitPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogProductListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without a parent, so the caller must add getRoot to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogProductListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater never attaches; addView below does it when
    // requested.
    View root = inflater.inflate(R.layout.catalog_product_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatalogProductListItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The first null lookup wins: if add_btt and unit_price are both absent, the message names
    // add_btt.
    missingId: {
      TextView addBtt = ViewBindings.findChildViewById(rootView, R.id.add_btt);
      if (addBtt == null) {
        id = R.id.add_btt;
        break missingId;
      }
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, R.id.card_view);
      if (cardView == null) {
        id = R.id.card_view;
        break missingId;
      }
      TextView discountTag = ViewBindings.findChildViewById(rootView, R.id.discount_tag);
      if (discountTag == null) {
        id = R.id.discount_tag;
        break missingId;
      }
      TextView featuredTag = ViewBindings.findChildViewById(rootView, R.id.featured_tag);
      if (featuredTag == null) {
        id = R.id.featured_tag;
        break missingId;
      }
      TextView finalUnitPrice = ViewBindings.findChildViewById(rootView, R.id.final_unit_price);
      if (finalUnitPrice == null) {
        id = R.id.final_unit_price;
        break missingId;
      }
      TextView isNewLabel = ViewBindings.findChildViewById(rootView, R.id.is_new_label);
      if (isNewLabel == null) {
        id = R.id.is_new_label;
        break missingId;
      }
      TextView name = ViewBindings.findChildViewById(rootView, R.id.name);
      if (name == null) {
        id = R.id.name;
        break missingId;
      }
      ConstraintLayout tagsContainer = ViewBindings.findChildViewById(rootView, R.id.tags_container);
      if (tagsContainer == null) {
        id = R.id.tags_container;
        break missingId;
      }
      TextView unitPrice = ViewBindings.findChildViewById(rootView, R.id.unit_price);
      if (unitPrice == null) {
        id = R.id.unit_price;
        break missingId;
      }
      // All nine children are non-null here; the cast of rootView requires a ConstraintLayout
      // root.
      return new CatalogProductListItemBinding((ConstraintLayout) rootView, addBtt, cardView,
          discountTag, featuredTag, finalUnitPrice, isNewLabel, name, tagsContainer, unitPrice);
    }
    // Resolves the failing id to its resource name, such as one ending in id/final_unit_price, so
    // the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
