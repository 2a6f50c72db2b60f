/*
 * Resolves the product_detail_fragment layout into typed fields: inflate builds the view tree and
 * bind looks up five required children in a fixed order, then stores them through the private
 * constructor. If any lookup comes back null, bind stops there and throws with that id's resource
 * name, so every field of a returned binding refers to a real view.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import net.alvedor.repcamp.R;

/**
 * Binding for R.layout.product_detail_fragment: a product's image, gallery button, add-to-cart button and detail list under a toolbar.
 */
public final class ProductDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addToCart;

  @NonNull
  public final ListView list;

  /**
   * The lookup result for multiple_images_view is assigned to FrameLayout, so that view must be a
   * FrameLayout or a subclass.
   */
  @NonNull
  public final FrameLayout multipleImagesView;

  @NonNull
  public final ImageView productImageFullScreen;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Only bind calls this, and only after all five lookups succeed.
   */
  private ProductDetailFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView addToCart, @NonNull ListView list, @NonNull FrameLayout multipleImagesView, @NonNull ImageView productImageFullScreen, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.addToCart = addToCart;
    this.list = list;
    this.multipleImagesView = multipleImagesView;
    this.productImageFullScreen = productImageFullScreen;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so parent contributes layout parameters only; the flag below
    // decides whether to add the root.
    View root = inflater.inflate(R.layout.product_detail_fragment, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductDetailFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Order decides the error: with both list and toolbar missing, the message names list because
    // it is looked up earlier.
    missingId: {
      id = R.id.add_to_cart;
      TextView addToCart = ViewBindings.findChildViewById(rootView, id);
      if (addToCart == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.multiple_images_view;
      FrameLayout multipleImagesView = ViewBindings.findChildViewById(rootView, id);
      if (multipleImagesView == null) {
        break missingId;
      }

      id = R.id.product_image_full_screen;
      ImageView productImageFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (productImageFullScreen == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new ProductDetailFragmentBinding((ConstraintLayout) rootView, addToCart, list, multipleImagesView, productImageFullScreen, toolbar);
    }
    // id holds the failed lookup, which getResourceName renders as package:type/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
