/*
 * Binds the catalog_filter_categories_list layout, whose root ConstraintLayout is also exposed as
 * the container field. The inflate overloads create the tree and call bind. bind looks up three
 * children by id, reuses the root for container without any lookup, and throws
 * NullPointerException naming the first missing id.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import net.alvedor.repcamp.R;

public final class CatalogFilterCategoriesListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout categoriesListContainer;

  @NonNull
  public final ListView categoriesListView;

  /**
   * Same object as rootView and getRoot(); it comes from the cast in bind, not from a lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final MaterialToolbar toolbar;

  private CatalogFilterCategoriesListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout categoriesListContainer, @NonNull ListView categoriesListView,
      @NonNull ConstraintLayout container, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.categoriesListContainer = categoriesListContainer;
    this.categoriesListView = categoriesListView;
    this.container = container;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogFilterCategoriesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogFilterCategoriesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here so the layout root is what bind receives; a non-null parent
    // is required only if attachToParent is true.
    View root = inflater.inflate(R.layout.catalog_filter_categories_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatalogFilterCategoriesListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.categories_list_container;
      LinearLayout categoriesListContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoriesListContainer == null) {
        break missingId;
      }

      id = R.id.categories_list_view;
      ListView categoriesListView = ViewBindings.findChildViewById(rootView, id);
      if (categoriesListView == null) {
        break missingId;
      }

      // The root is cast instead of looked up, so no id check guards container; a root of another
      // type throws ClassCastException here, before the toolbar lookup runs.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Passes the root twice, once as rootView and once as container; both fields end up
      // referring to one view.
      return new CatalogFilterCategoriesListBinding((ConstraintLayout) rootView,
          categoriesListContainer, categoriesListView, container, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
