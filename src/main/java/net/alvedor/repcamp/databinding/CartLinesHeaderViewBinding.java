/*
 * Binds cart_lines_header_view, a LinearLayout header for the cart line list. Unlike the other
 * bindings, it requires only orderTotalsTotalsV1. disc, price and units are looked up without
 * updating id and are kept even when null.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

public final class CartLinesHeaderViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Null when the layout has no view with this id; callers must check before use, as for price and
   * units.
   */
  @Nullable
  public final TextView disc;

  /**
   * The one child the binding guarantees; bind throws if it is missing.
   */
  @NonNull
  public final TextView orderTotalsTotalsV1;

  @Nullable
  public final TextView price;

  @Nullable
  public final TextView units;

  private CartLinesHeaderViewBinding(@NonNull LinearLayout rootView, @Nullable TextView disc,
      @NonNull TextView orderTotalsTotalsV1, @Nullable TextView price, @Nullable TextView units) {
    this.rootView = rootView;
    this.disc = disc;
    this.orderTotalsTotalsV1 = orderTotalsTotalsV1;
    this.price = price;
    this.units = units;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CartLinesHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartLinesHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cart_lines_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CartLinesHeaderViewBinding bind(@NonNull View rootView) {
    // Only order_totals_totals_v1 is required; the other views may be absent from the layout.
    int id;
    missingId: {
      // The optional lookups pass their id straight in and never assign id, so if the throw is
      // reached, id still names order_totals_totals_v1; that is the only lookup that can fail.
      TextView disc = ViewBindings.findChildViewById(rootView, R.id.disc);

      id = R.id.order_totals_totals_v1;
      TextView orderTotalsTotalsV1 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsTotalsV1 == null) {
        break missingId;
      }

      TextView price = ViewBindings.findChildViewById(rootView, R.id.price);

      TextView units = ViewBindings.findChildViewById(rootView, R.id.units);

      // rootView must be a LinearLayout; the cast throws otherwise.
      return new CartLinesHeaderViewBinding((LinearLayout) rootView, disc, orderTotalsTotalsV1,
          price, units);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
