/*
 * Holds typed references to the views of the cart_line_cell layout, obtained by inflating that
 * layout through inflate or by calling bind on an existing root. bind looks up eleven required
 * children and two optional labels, then builds the instance. A missing required child makes bind
 * throw, while a missing label is stored as null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class CartLineCellBinding implements ViewBinding {
  /**
   * Kept as a plain View and never cast, so the root may be any view class.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final LinearLayout cellContainer;

  @NonNull
  public final LinearLayout discountLinearLayout;

  @NonNull
  public final ImageView isModIcon;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView productCode;

  @NonNull
  public final TextView productDiscount;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView totalPrice;

  @NonNull
  public final TextView unitsBilling;

  /**
   * Null when no view under the root has units_billing_label; check it before use.
   */
  @Nullable
  public final TextView unitsBillingLabel;

  @NonNull
  public final TextView unitsStock;

  /**
   * Same rule as unitsBillingLabel: null when units_stock_label is absent under the root.
   */
  @Nullable
  public final TextView unitsStockLabel;

  private CartLineCellBinding(@NonNull View rootView, @NonNull MaterialCardView cardView,
      @NonNull LinearLayout cellContainer, @NonNull LinearLayout discountLinearLayout,
      @NonNull ImageView isModIcon, @NonNull TextView price, @NonNull TextView productCode,
      @NonNull TextView productDiscount, @NonNull TextView productName,
      @NonNull TextView totalPrice, @NonNull TextView unitsBilling,
      @Nullable TextView unitsBillingLabel, @NonNull TextView unitsStock,
      @Nullable TextView unitsStockLabel) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.cellContainer = cellContainer;
    this.discountLinearLayout = discountLinearLayout;
    this.isModIcon = isModIcon;
    this.price = price;
    this.productCode = productCode;
    this.productDiscount = productDiscount;
    this.productName = productName;
    this.totalPrice = totalPrice;
    this.unitsBilling = unitsBilling;
    this.unitsBillingLabel = unitsBillingLabel;
    this.unitsStock = unitsStock;
    this.unitsStockLabel = unitsStockLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CartLineCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartLineCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view stays the cell root that bind needs. The
    // addView below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.cart_line_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Required ids are checked in a fixed order and only the first missing one is reported.
   */
  @NonNull
  public static CartLineCellBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.cell_container;
      LinearLayout cellContainer = ViewBindings.findChildViewById(rootView, id);
      if (cellContainer == null) {
        break missingId;
      }

      id = R.id.discount_linear_layout;
      LinearLayout discountLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (discountLinearLayout == null) {
        break missingId;
      }

      id = R.id.is_mod_icon;
      ImageView isModIcon = ViewBindings.findChildViewById(rootView, id);
      if (isModIcon == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.product_code;
      TextView productCode = ViewBindings.findChildViewById(rootView, id);
      if (productCode == null) {
        break missingId;
      }

      id = R.id.product_discount;
      TextView productDiscount = ViewBindings.findChildViewById(rootView, id);
      if (productDiscount == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.total_price;
      TextView totalPrice = ViewBindings.findChildViewById(rootView, id);
      if (totalPrice == null) {
        break missingId;
      }

      id = R.id.units_billing;
      TextView unitsBilling = ViewBindings.findChildViewById(rootView, id);
      if (unitsBilling == null) {
        break missingId;
      }

      // Optional view: not present in every layout variant
      TextView unitsBillingLabel = ViewBindings.findChildViewById(rootView, R.id.units_billing_label);

      // id is set only for required views, so the optional lookup just above leaves it at
      // R.id.units_billing. If that label is missing, binding carries on, and a failure here still
      // reports units_stock correctly.
      id = R.id.units_stock;
      TextView unitsStock = ViewBindings.findChildViewById(rootView, id);
      if (unitsStock == null) {
        break missingId;
      }

      // Optional view: not present in every layout variant
      TextView unitsStockLabel = ViewBindings.findChildViewById(rootView, R.id.units_stock_label);

      // rootView is passed without a cast. Both labels may be null here, while every other
      // argument has passed its null check.
      return new CartLineCellBinding(rootView, cardView, cellContainer, discountLinearLayout,
          isModIcon, price, productCode, productDiscount, productName, totalPrice, unitsBilling,
          unitsBillingLabel, unitsStock, unitsStockLabel);
    }
    // Example: a root lacking price breaks out with id = R.id.price, and the message ends with
    // that view's id/price name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
