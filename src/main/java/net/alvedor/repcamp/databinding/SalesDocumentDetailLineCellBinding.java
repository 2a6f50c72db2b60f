/*
 * Gives typed access to the eight text views of the sales_document_detail_line_cell layout. Both
 * inflate methods create the layout and then call bind, and bind can also be called on a view that
 * is already inflated. bind builds the holder only when all eight children are found, so every
 * public field of an instance is non-null. Otherwise it throws an exception that names the first
 * missing id. getRoot returns the view that the holder was bound from.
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

import net.alvedor.repcamp.R;

public final class SalesDocumentDetailLineCellBinding implements ViewBinding {
  /**
   * Root of the bound layout; bind casts it to ConstraintLayout, so any other root type fails with
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView code;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView discount;

  @NonNull
  public final TextView item;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView total;

  @NonNull
  public final TextView unitBilling;

  @NonNull
  public final TextView unitStock;

  private SalesDocumentDetailLineCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView code, @NonNull TextView date, @NonNull TextView discount,
      @NonNull TextView item, @NonNull TextView price, @NonNull TextView total,
      @NonNull TextView unitBilling, @NonNull TextView unitStock) {
    this.rootView = rootView;
    this.code = code;
    this.date = date;
    this.discount = discount;
    this.item = item;
    this.price = price;
    this.total = total;
    this.unitBilling = unitBilling;
    this.unitStock = unitStock;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SalesDocumentDetailLineCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SalesDocumentDetailLineCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters from parent without
    // attaching the view; attaching is done below instead. When attachToParent is true, parent
    // must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.sales_document_detail_line_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SalesDocumentDetailLineCellBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the error.
    int id;
    // Lookups run in field order and the first absence leaves the block, so with both date and
    // price missing, the message names date and price is never looked up.
    missingId: {
      id = R.id.code;
      TextView code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.discount;
      TextView discount = ViewBindings.findChildViewById(rootView, id);
      if (discount == null) {
        break missingId;
      }

      id = R.id.item;
      TextView item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      id = R.id.unit_billing;
      TextView unitBilling = ViewBindings.findChildViewById(rootView, id);
      if (unitBilling == null) {
        break missingId;
      }

      id = R.id.unit_stock;
      TextView unitStock = ViewBindings.findChildViewById(rootView, id);
      if (unitStock == null) {
        break missingId;
      }

      return new SalesDocumentDetailLineCellBinding((ConstraintLayout) rootView, code, date,
          discount, item, price, total, unitBilling, unitStock);
    }
    // Reached only through a break; getResourceName gives the full name in package:type/entry
    // form, for example ending in id/unit_stock when only unit_stock is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
