/*
 * Binds the cart_line_price_list_fragment layout: a toolbar, a ListView and an included header
 * whose own views are wrapped in a nested VolumeDiscountsHeaderViewBinding. inflate inflates the
 * layout and hands the root to bind. bind resolves the three ids in order and throws, naming the
 * first one that is missing.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import net.alvedor.repcamp.R;

public final class CartLinePriceListFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a nested binding rather than a raw view, so callers reach the header's children
   * through it.
   */
  @NonNull
  public final VolumeDiscountsHeaderViewBinding header;

  @NonNull
  public final ListView list;

  @NonNull
  public final MaterialToolbar toolbar;

  private CartLinePriceListFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull VolumeDiscountsHeaderViewBinding header, @NonNull ListView list,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.header = header;
    this.list = list;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CartLinePriceListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartLinePriceListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root for bind; attaching happens
    // afterwards with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.cart_line_price_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CartLinePriceListFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.header;
      // The included header is first found as a plain View and checked for null; only then is it
      // passed to VolumeDiscountsHeaderViewBinding.bind, which resolves the header's inner views.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      VolumeDiscountsHeaderViewBinding binding_header = VolumeDiscountsHeaderViewBinding.bind(header);

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new CartLinePriceListFragmentBinding((ConstraintLayout) rootView, binding_header, list,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
