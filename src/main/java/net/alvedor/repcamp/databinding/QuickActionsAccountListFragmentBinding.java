/*
 * Binds quick_actions_account_list_fragment: inflate builds the tree and bind resolves
 * account_list and then empty, building the binding only when both are present and otherwise
 * throwing with the first missing id's resource name.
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

/**
 * Binding for R.layout.quick_actions_account_list_fragment: one page of accounts to pick from.
 */
public final class QuickActionsAccountListFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView accountList;

  /**
   * Looked up under the id empty and assigned to FrameLayout, so that view must be a FrameLayout
   * or a subclass.
   */
  @NonNull
  public final FrameLayout empty;

  /**
   * Only bind calls this, after both lookups succeed.
   */
  private QuickActionsAccountListFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ListView accountList, @NonNull FrameLayout empty) {
    this.rootView = rootView;
    this.accountList = accountList;
    this.empty = empty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickActionsAccountListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickActionsAccountListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent supplies layout parameters and the root is added only by
    // the check below.
    View root = inflater.inflate(R.layout.quick_actions_account_list_fragment, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickActionsAccountListFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run account_list first, so a layout missing both views reports account_list.
    missingId: {
      id = R.id.account_list;
      ListView accountList = ViewBindings.findChildViewById(rootView, id);
      if (accountList == null) {
        break missingId;
      }

      id = R.id.empty;
      FrameLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; another type fails this cast with ClassCastException.
      return new QuickActionsAccountListFragmentBinding((ConstraintLayout) rootView, accountList, empty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
