/*
 * Holds typed references to the views of the catalog_fast_intro_fragment layout, including an
 * included header that is bound through CartLinesHeaderViewBinding instead of held as a plain
 * view. The inflate overloads create the tree and pass the root to bind. bind resolves ten
 * children in order and stops at the first one absent. For the header, it first finds the included
 * root by id and then delegates to the nested binding's own bind. Only when every step succeeds
 * does it construct the instance, so all public fields are non-null.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.alvedor.repcamp.R;

public final class CatalogFastIntroFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView add;

  @NonNull
  public final MaterialAutoCompleteTextView itemInput;

  @NonNull
  public final TextInputLayout itemInputLayout;

  @NonNull
  public final RecyclerView list;

  /**
   * Nested binding for the included header, not a View; reach its root through
   * listHeader.getRoot().
   */
  @NonNull
  public final CartLinesHeaderViewBinding listHeader;

  @NonNull
  public final MaterialCardView minus;

  @NonNull
  public final MaterialCardView plus;

  @NonNull
  public final TextInputEditText quantityInput;

  @NonNull
  public final TextInputLayout quantityInputLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Receives the already-built header binding, so the constructor never performs lookups itself.
   */
  private CatalogFastIntroFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView add, @NonNull MaterialAutoCompleteTextView itemInput,
      @NonNull TextInputLayout itemInputLayout, @NonNull RecyclerView list,
      @NonNull CartLinesHeaderViewBinding listHeader, @NonNull MaterialCardView minus,
      @NonNull MaterialCardView plus, @NonNull TextInputEditText quantityInput,
      @NonNull TextInputLayout quantityInputLayout, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.add = add;
    this.itemInput = itemInput;
    this.itemInputLayout = itemInputLayout;
    this.list = list;
    this.listHeader = listHeader;
    this.minus = minus;
    this.plus = plus;
    this.quantityInput = quantityInput;
    this.quantityInputLayout = quantityInputLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogFastIntroFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogFastIntroFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachment false returns the layout root for bind; the parent only
    // contributes layout parameters.
    View root = inflater.inflate(R.layout.catalog_fast_intro_fragment, parent, false);
    // attachToParent true requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatalogFastIntroFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The order of checks decides which id an error names; if toolbar and add are both absent, add
    // is reported because it is checked first.
    missingId: {
      id = R.id.add;
      MaterialCardView add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.item_input;
      MaterialAutoCompleteTextView itemInput = ViewBindings.findChildViewById(rootView, id);
      if (itemInput == null) {
        break missingId;
      }

      id = R.id.item_input_layout;
      TextInputLayout itemInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemInputLayout == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // Only the presence of the included root is checked here; its own children are checked by
      // the nested bind on the next step.
      id = R.id.list_header;
      View listHeader = ViewBindings.findChildViewById(rootView, id);
      if (listHeader == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates straight out of this method and does not
      // pass through the missingId path, so its message reflects the header's lookups rather than
      // id.
      CartLinesHeaderViewBinding binding_listHeader = CartLinesHeaderViewBinding.bind(listHeader);

      id = R.id.minus;
      MaterialCardView minus = ViewBindings.findChildViewById(rootView, id);
      if (minus == null) {
        break missingId;
      }

      id = R.id.plus;
      MaterialCardView plus = ViewBindings.findChildViewById(rootView, id);
      if (plus == null) {
        break missingId;
      }

      id = R.id.quantity_input;
      TextInputEditText quantityInput = ViewBindings.findChildViewById(rootView, id);
      if (quantityInput == null) {
        break missingId;
      }

      id = R.id.quantity_input_layout;
      TextInputLayout quantityInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (quantityInputLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Arguments follow the constructor order; minus and plus share the MaterialCardView type, so
      // swapping them would compile and silently cross the two views.
      return new CatalogFastIntroFragmentBinding((ConstraintLayout) rootView, add, itemInput,
          itemInputLayout, list, binding_listHeader, minus, plus, quantityInput, quantityInputLayout,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
