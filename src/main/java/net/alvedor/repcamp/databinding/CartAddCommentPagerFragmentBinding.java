/*
 * Gives typed access to the cart_add_comment_pager_fragment layout: a LinearLayout root holding a
 * MaterialToolbar, a TabLayout bound as pagerBody, and a ViewPager. inflate inflates it
 * unattached, optionally adds it to the parent and calls bind. bind resolves the three views in
 * turn and builds the binding only when all are found.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import net.alvedor.repcamp.R;

public final class CartAddCommentPagerFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout pagerBody;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewPager viewPager;

  private CartAddCommentPagerFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TabLayout pagerBody, @NonNull MaterialToolbar toolbar,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.pagerBody = pagerBody;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CartAddCommentPagerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartAddCommentPagerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is this layout's root, as bind requires;
    // addView below does the attaching when asked, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.cart_add_comment_pager_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CartAddCommentPagerFragmentBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id and report it.
    int id;
    missingId: {
      // Each lookup overwrites id first, so a break leaves id naming the first absent view. With
      // no toolbar, for example, the message ends in id/toolbar.
      id = R.id.pagerBody;
      TabLayout pagerBody = ViewBindings.findChildViewById(rootView, id);
      if (pagerBody == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Requires a LinearLayout root; another root type throws ClassCastException.
      return new CartAddCommentPagerFragmentBinding((LinearLayout) rootView, pagerBody, toolbar,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
