/*
 * Gives typed access to the shopping_cart_icon_with_counter_view layout: an ImageView at icon, a
 * FrameLayout at icon_items_in_cart and a TextView at num_items_in_cart, beside the FrameLayout
 * root. Either inflate overload passes the inflated view to bind, which looks up the three
 * children in that order. It builds the binding only when all three are present, so the fields are
 * never null afterwards.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

public final class ShoppingCartIconWithCounterViewBinding implements ViewBinding {
  /**
   * The root and iconItemsInCart are separate fields, both typed FrameLayout. The root comes from
   * the cast in bind, not from an ID lookup.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout iconItemsInCart;

  @NonNull
  public final TextView numItemsInCart;

  private ShoppingCartIconWithCounterViewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView icon, @NonNull FrameLayout iconItemsInCart,
      @NonNull TextView numItemsInCart) {
    this.rootView = rootView;
    this.icon = icon;
    this.iconItemsInCart = iconItemsInCart;
    this.numItemsInCart = numItemsInCart;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShoppingCartIconWithCounterViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShoppingCartIconWithCounterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own FrameLayout root
    // rather than the parent, so bind receives the right view. Attaching happens just below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.shopping_cart_icon_with_counter_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShoppingCartIconWithCounterViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_items_in_cart;
      FrameLayout iconItemsInCart = ViewBindings.findChildViewById(rootView, id);
      if (iconItemsInCart == null) {
        break missingId;
      }

      id = R.id.num_items_in_cart;
      TextView numItemsInCart = ViewBindings.findChildViewById(rootView, id);
      if (numItemsInCart == null) {
        break missingId;
      }

      // The cast to FrameLayout runs only after the three lookups pass, so a root of another class
      // throws ClassCastException here instead of a missing-ID message.
      return new ShoppingCartIconWithCounterViewBinding((FrameLayout) rootView, icon,
          iconItemsInCart, numItemsInCart);
    }
    // The message names the first missing child, for example
    // "net.alvedor.repcamp:id/num_items_in_cart".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
