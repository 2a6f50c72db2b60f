/*
 * Binds the four views of the account_addresses_fragment layout to typed fields: a list, a
 * floating action button from the com.github.clans.fab library, and two FrameLayout containers.
 * inflate creates the tree and delegates to bind. bind looks each view up by id in a fixed order
 * and either returns a complete binding or throws, naming the first id it could not find.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.clans.fab.FloatingActionButton;

import net.alvedor.repcamp.R;

public final class AccountAddressesFragmentBinding implements ViewBinding {
  /**
   * Root of the layout, which bind requires to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView addressesList;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * Bound only as a FrameLayout; this class binds nothing inside either container.
   */
  @NonNull
  public final FrameLayout listContainer;

  @NonNull
  public final FrameLayout mapViewContainer;

  private AccountAddressesFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ListView addressesList, @NonNull FloatingActionButton fab,
      @NonNull FrameLayout listContainer, @NonNull FrameLayout mapViewContainer) {
    this.rootView = rootView;
    this.addressesList = addressesList;
    this.fab = fab;
    this.listContainer = listContainer;
    this.mapViewContainer = mapViewContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountAddressesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater only for layout params and attaches by hand, so a null parent
   * with attachToParent true fails at addView.
   */
  @NonNull
  public static AccountAddressesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_addresses_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountAddressesFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // The order matters only for errors: the first missing id in this sequence is the one
      // reported.
      id = R.id.addresses_list;
      ListView addressesList = ViewBindings.findChildViewById(rootView, id);
      if (addressesList == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.list_container;
      FrameLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.map_view_container;
      FrameLayout mapViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapViewContainer == null) {
        break missingId;
      }

      return new AccountAddressesFragmentBinding((LinearLayout) rootView, addressesList, fab,
          listContainer, mapViewContainer);
    }
    // Reached only by a break, with id holding the failed lookup. If fab is absent, the message
    // names the fab id even when later views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
