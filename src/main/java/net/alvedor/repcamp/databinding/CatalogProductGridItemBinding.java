/*
 * Wraps the product grid item layout, whose root is a ConstraintLayout, in a holder with twelve
 * view fields: a MaterialCardView, an ImageView, a Button, eight TextViews and a plain View named
 * view6. inflate builds the tree from R.layout.catalog_product_grid_item and passes it to bind.
 * bind resolves each id in turn and constructs the holder only after all twelve are found. A
 * missing id stops binding with a NullPointerException carrying that id's resource name, so a
 * partly filled holder never reaches the caller.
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

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class CatalogProductGridItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView discountPercentage;

  @NonNull
  public final TextView featuredItem;

  @NonNull
  public final TextView itemsInCart;

  @NonNull
  public final TextView newItem;

  /**
   * Declared as Button, so the view at product_add_button must be a Button or a subclass. Any
   * other type fails with ClassCastException when assigned in bind.
   */
  @NonNull
  public final Button productAddButton;

  @NonNull
  public final TextView productCode;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productPrice;

  @NonNull
  public final TextView productPriceBeforeDiscount;

  /**
   * Typed only as View, so any widget with id view6 satisfies bind.
   */
  @NonNull
  public final View view6;

  /**
   * Private constructor; bind is the only caller and passes references already checked for null.
   */
  private CatalogProductGridItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardView, @NonNull TextView discountPercentage,
      @NonNull TextView featuredItem, @NonNull TextView itemsInCart, @NonNull TextView newItem,
      @NonNull Button productAddButton, @NonNull TextView productCode,
      @NonNull ImageView productImage, @NonNull TextView productName, @NonNull TextView productPrice,
      @NonNull TextView productPriceBeforeDiscount, @NonNull View view6) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.discountPercentage = discountPercentage;
    this.featuredItem = featuredItem;
    this.itemsInCart = itemsInCart;
    this.newItem = newItem;
    this.productAddButton = productAddButton;
    this.productCode = productCode;
    this.productImage = productImage;
    this.productName = productName;
    this.productPrice = productPrice;
    this.productPriceBeforeDiscount = productPriceBeforeDiscount;
    this.view6 = view6;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogProductGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogProductGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root take layout params from it. The
    // attach decision stays with the check below.
    View root = inflater.inflate(R.layout.catalog_product_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatalogProductGridItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // With several ids missing, the first in this order wins. card_view is checked first and view6
    // last, so the message names only one of them.
    missingId: {
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, R.id.card_view);
      if (cardView == null) {
        id = R.id.card_view;
        break missingId;
      }
      TextView discountPercentage = ViewBindings.findChildViewById(rootView, R.id.discount_percentage);
      if (discountPercentage == null) {
        id = R.id.discount_percentage;
        break missingId;
      }
      TextView featuredItem = ViewBindings.findChildViewById(rootView, R.id.featured_item);
      if (featuredItem == null) {
        id = R.id.featured_item;
        break missingId;
      }
      TextView itemsInCart = ViewBindings.findChildViewById(rootView, R.id.items_in_cart);
      if (itemsInCart == null) {
        id = R.id.items_in_cart;
        break missingId;
      }
      TextView newItem = ViewBindings.findChildViewById(rootView, R.id.new_item);
      if (newItem == null) {
        id = R.id.new_item;
        break missingId;
      }
      Button productAddButton = ViewBindings.findChildViewById(rootView, R.id.product_add_button);
      if (productAddButton == null) {
        id = R.id.product_add_button;
        break missingId;
      }
      TextView productCode = ViewBindings.findChildViewById(rootView, R.id.product_code);
      if (productCode == null) {
        id = R.id.product_code;
        break missingId;
      }
      ImageView productImage = ViewBindings.findChildViewById(rootView, R.id.product_image);
      if (productImage == null) {
        id = R.id.product_image;
        break missingId;
      }
      TextView productName = ViewBindings.findChildViewById(rootView, R.id.product_name);
      if (productName == null) {
        id = R.id.product_name;
        break missingId;
      }
      TextView productPrice = ViewBindings.findChildViewById(rootView, R.id.product_price);
      if (productPrice == null) {
        id = R.id.product_price;
        break missingId;
      }
      TextView productPriceBeforeDiscount = ViewBindings.findChildViewById(rootView, R.id.product_price_before_discount);
      if (productPriceBeforeDiscount == null) {
        id = R.id.product_price_before_discount;
        break missingId;
      }
      // Last lookup. If only view6 is absent, eleven views are found and then discarded when the
      // exception is thrown.
      View view6 = ViewBindings.findChildViewById(rootView, R.id.view6);
      if (view6 == null) {
        id = R.id.view6;
        break missingId;
      }
      // The cast requires a ConstraintLayout root; the remaining arguments follow the
      // constructor's parameter order.
      return new CatalogProductGridItemBinding((ConstraintLayout) rootView, cardView,
          discountPercentage, featuredItem, itemsInCart, newItem, productAddButton, productCode,
          productImage, productName, productPrice, productPriceBeforeDiscount, view6);
    }
    // getResourceName turns the int id back into a readable package:type/entry name for the
    // message. For a missing product_price, it ends in id/product_price.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
