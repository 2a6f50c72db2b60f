/*
 * Binds the brands_dialog_fragment layout: a GridView, a Button, a FrameLayout and a
 * MaterialToolbar under a ConstraintLayout root. inflate builds the tree and bind resolves the
 * four children in declaration order. Resolution stops at the first one missing with a
 * NullPointerException that names it. A returned binding always holds non-null references to all
 * four.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import net.alvedor.repcamp.R;

public final class BrandsDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GridView brandsGridView;

  @NonNull
  public final Button deselectBrand;

  /**
   * A FrameLayout here, whereas the around-me list layout uses a ConstraintLayout under the same
   * id; the field type follows the layout, so the two bindings are not interchangeable.
   */
  @NonNull
  public final FrameLayout empty;

  @NonNull
  public final MaterialToolbar toolbar;

  private BrandsDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull GridView brandsGridView, @NonNull Button deselectBrand, @NonNull FrameLayout empty,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.brandsGridView = brandsGridView;
    this.deselectBrand = deselectBrand;
    this.empty = empty;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrandsDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrandsDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.brands_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrandsDialogFragmentBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by its resource name.
    int id;
    // A break from any lookup skips the return and lands on the throw below.
    missingId: {
      id = R.id.brands_grid_view;
      GridView brandsGridView = ViewBindings.findChildViewById(rootView, id);
      if (brandsGridView == null) {
        break missingId;
      }

      id = R.id.deselect_brand;
      Button deselectBrand = ViewBindings.findChildViewById(rootView, id);
      if (deselectBrand == null) {
        break missingId;
      }

      // The id R.id.empty is shared with other layouts, but the lookup searches only inside this
      // root.
      id = R.id.empty;
      FrameLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws.
      return new BrandsDialogFragmentBinding((ConstraintLayout) rootView, brandsGridView,
          deselectBrand, empty, toolbar);
    }
    // If deselect_brand is missing, id holds R.id.deselect_brand here and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
