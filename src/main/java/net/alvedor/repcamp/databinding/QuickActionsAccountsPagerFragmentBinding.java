/*
 * Binds quick_actions_accounts_pager_fragment: inflate builds the tree and bind looks up
 * pager_body, toolbar and view_pager in that order. All three must exist; the first one missing
 * ends bind with a NullPointerException naming its id, so callers get every field set.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import net.alvedor.repcamp.R;

/**
 * Binds quick_actions_accounts_pager_fragment: a toolbar, the account-type tabs and their pager.
 */
public final class QuickActionsAccountsPagerFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The TabLayout found under pager_body; the pager itself is viewPager.
   */
  @NonNull
  public final TabLayout pagerBody;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * A ViewPager rather than ViewPager2, so view_pager in the layout must be that class or a
   * subclass.
   */
  @NonNull
  public final ViewPager viewPager;

  /**
   * Private and used only by bind, which has already checked all three views for null.
   */
  private QuickActionsAccountsPagerFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TabLayout pagerBody, @NonNull MaterialToolbar toolbar, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.pagerBody = pagerBody;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickActionsAccountsPagerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickActionsAccountsPagerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets parent supply layout parameters without adding the root; the flag
    // below controls attaching.
    View root = inflater.inflate(R.layout.quick_actions_accounts_pager_fragment, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickActionsAccountsPagerFragmentBinding bind(@NonNull View rootView) {
    int id;
    // With both toolbar and view_pager missing, toolbar is reported since it is checked earlier.
    missingId: {
      id = R.id.pager_body;
      TabLayout pagerBody = ViewBindings.findChildViewById(rootView, id);
      if (pagerBody == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; another type throws
      // ClassCastException here.
      return new QuickActionsAccountsPagerFragmentBinding((ConstraintLayout) rootView, pagerBody, toolbar, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
