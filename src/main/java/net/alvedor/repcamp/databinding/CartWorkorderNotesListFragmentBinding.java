/*
 * Keeps references to the two views of the cart_workorder_notes_list_fragment layout, a
 * FrameLayout and a ListView, under a ConstraintLayout root. inflate creates the tree and passes
 * its root to bind, which finds both children or throws, naming the first id it could not find.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

public final class CartWorkorderNotesListFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout empty;

  @NonNull
  public final ListView list;

  private CartWorkorderNotesListFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout empty, @NonNull ListView list) {
    this.rootView = rootView;
    this.empty = empty;
    this.list = list;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CartWorkorderNotesListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartWorkorderNotesListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only supplies layout parameters; if attachToParent is true with a null
    // parent, the addView call fails.
    View root = inflater.inflate(R.layout.cart_workorder_notes_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CartWorkorderNotesListFragmentBinding bind(@NonNull View rootView) {
    // Holds the last id tried, so if empty is missing the error names it even though list is never
    // searched.
    int id;
    missingId: {
      id = R.id.empty;
      FrameLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The cast happens after both lookups; a root that is not a ConstraintLayout throws
      // ClassCastException.
      return new CartWorkorderNotesListFragmentBinding((ConstraintLayout) rootView, empty, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
