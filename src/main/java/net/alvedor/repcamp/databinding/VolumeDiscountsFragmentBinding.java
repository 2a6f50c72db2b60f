/*
 * Turns an inflated volume_discounts_fragment tree into typed fields: the included column header
 * as its own binding, the info line, the list and the toolbar. inflate builds the tree and calls
 * bind. bind finds each view below the root in turn and binds the header's subtree through
 * VolumeDiscountsHeaderViewBinding. It then returns the result, or throws naming the first missing
 * id.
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
import net.alvedor.repcamp.R;

/**
 * Binding for R.layout.volume_discounts_fragment: volume discounts or price lists of a product, with their column header and an info line.
 */
public final class VolumeDiscountsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a nested binding rather than a plain view, so the header's child views are reached
   * through that binding's own fields.
   */
  @NonNull
  public final VolumeDiscountsHeaderViewBinding header;

  @NonNull
  public final TextView info;

  @NonNull
  public final ListView list;

  @NonNull
  public final MaterialToolbar toolbar;

  private VolumeDiscountsFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull VolumeDiscountsHeaderViewBinding header, @NonNull TextView info, @NonNull ListView list, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.header = header;
    this.info = info;
    this.list = list;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VolumeDiscountsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VolumeDiscountsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that the new root comes back for bind. parent is still used for
    // layout params, and it gets the root only when attachToParent is true.
    View root = inflater.inflate(R.layout.volume_discounts_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VolumeDiscountsFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header's own bind runs before info, list and toolbar are looked up. Any exception it
      // throws therefore propagates before those three are checked.
      VolumeDiscountsHeaderViewBinding binding_header = VolumeDiscountsHeaderViewBinding.bind(header);

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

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

      return new VolumeDiscountsFragmentBinding((ConstraintLayout) rootView, binding_header, info, list, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
