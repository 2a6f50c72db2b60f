/*
 * Binds the select_address_list_fragment layout: an account name TextView, a ListView, a toolbar
 * and a toggle group with three MaterialButtons, all under a ConstraintLayout root. inflate builds
 * the tree and passes it to bind. bind looks up the seven ids in alphabetical field order and
 * throws on the first missing one. Otherwise it stores them in final fields reachable alongside
 * getRoot.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import net.alvedor.repcamp.R;

public final class SelectAddressListFragmentBinding implements ViewBinding {
  /**
   * Root view returned by getRoot; it must be a ConstraintLayout because bind casts it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accountName;

  /**
   * billing, main and management are separate required fields, each found by its own id from
   * rootView and not through toggleButton.
   */
  @NonNull
  public final MaterialButton billing;

  @NonNull
  public final ListView list;

  @NonNull
  public final MaterialButton main;

  @NonNull
  public final MaterialButton management;

  /**
   * Its id is R.id.toggleButton, written in camel case, unlike this layout's other snake_case ids;
   * the field name matches it as written.
   */
  @NonNull
  public final MaterialButtonToggleGroup toggleButton;

  @NonNull
  public final MaterialToolbar toolbar;

  private SelectAddressListFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accountName, @NonNull MaterialButton billing, @NonNull ListView list,
      @NonNull MaterialButton main, @NonNull MaterialButton management,
      @NonNull MaterialButtonToggleGroup toggleButton, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.accountName = accountName;
    this.billing = billing;
    this.list = list;
    this.main = main;
    this.management = management;
    this.toggleButton = toggleButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectAddressListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate(inflater, null, false): no parent layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectAddressListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root is returned for bind. A given parent still
    // provides layout params, and attachToParent true requires parent to be non-null.
    View root = inflater.inflate(R.layout.select_address_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException with the full resource name of the first missing id, checked from
   * account_name through toolbar, or ClassCastException for a root that is not a ConstraintLayout.
   */
  @NonNull
  public static SelectAddressListFragmentBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    missingId: {
      id = R.id.account_name;
      TextView accountName = ViewBindings.findChildViewById(rootView, id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.billing;
      MaterialButton billing = ViewBindings.findChildViewById(rootView, id);
      if (billing == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.main;
      MaterialButton main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.management;
      MaterialButton management = ViewBindings.findChildViewById(rootView, id);
      if (management == null) {
        break missingId;
      }

      // id is updated before each lookup, so a missing toggle group reports toggleButton, while
      // toolbar has not yet been checked.
      id = R.id.toggleButton;
      MaterialButtonToggleGroup toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all seven views were found; every argument passed here is non-null.
      return new SelectAddressListFragmentBinding((ConstraintLayout) rootView, accountName, billing,
          list, main, management, toggleButton, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
