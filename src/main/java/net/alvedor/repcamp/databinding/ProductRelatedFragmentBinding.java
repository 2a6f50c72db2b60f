/*
 * Binds product_related_fragment: inflate builds the view tree, and bind looks up list_view and
 * then toolbar, returning a binding only when both exist and otherwise throwing a
 * NullPointerException that names the first missing id.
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

/**
 * Binding for R.layout.product_related_fragment: the related products of one product under a toolbar.
 */
public final class ProductRelatedFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Called only from bind with two views already checked for null.
   */
  private ProductRelatedFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ListView listView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.listView = listView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductRelatedFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductRelatedFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the root takes parent's layout parameters without being added;
    // attaching, if asked, happens below.
    View root = inflater.inflate(R.layout.product_related_fragment, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductRelatedFragmentBinding bind(@NonNull View rootView) {
    int id;
    // If list_view and toolbar are both missing, list_view is the one named, since it is checked
    // first.
    missingId: {
      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; another type throws ClassCastException here.
      return new ProductRelatedFragmentBinding((ConstraintLayout) rootView, listView, toolbar);
    }
    // id is still the failed lookup, and getResourceName gives its package:type/name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
