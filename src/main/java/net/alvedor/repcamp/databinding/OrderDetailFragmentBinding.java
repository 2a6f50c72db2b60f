/*
 * Holds typed references for the order_detail_fragment layout: a ConstraintLayout root holding a
 * TabLayout, three TextViews, a nested ConstraintLayout, a ViewPager and a WebView. inflate
 * creates the root and passes it to bind. bind fetches the seven children in field order and
 * either builds the instance or throws an exception naming the first id it failed to find.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.alvedor.repcamp.R;

public final class OrderDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound to R.id.pager_body. The view there must be a TabLayout, or the assignment in bind throws
   * a ClassCastException.
   */
  @NonNull
  public final TabLayout pagerBody;

  @NonNull
  public final TextView status;

  @NonNull
  public final ConstraintLayout toolbarLayout;

  @NonNull
  public final TextView totals;

  @NonNull
  public final TextView totalsLabel;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Held like any other child view. Nothing in this binding loads content into it.
   */
  @NonNull
  public final WebView webView;

  private OrderDetailFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout pagerBody, @NonNull TextView status,
      @NonNull ConstraintLayout toolbarLayout, @NonNull TextView totals,
      @NonNull TextView totalsLabel, @NonNull ViewPager viewPager, @NonNull WebView webView) {
    this.rootView = rootView;
    this.pagerBody = pagerBody;
    this.status = status;
    this.toolbarLayout = toolbarLayout;
    this.totals = totals;
    this.totalsLabel = totalsLabel;
    this.viewPager = viewPager;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the caller places the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind receives the layout's root rather than parent.
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.order_detail_fragment, parent, false);
    // parent must be non-null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderDetailFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      // This is the first lookup, so a missing pager_body is reported ahead of any other absent
      // child.
      id = R.id.pager_body;
      TabLayout pagerBody = ViewBindings.findChildViewById(rootView, id);
      if (pagerBody == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      ConstraintLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.totals;
      TextView totals = ViewBindings.findChildViewById(rootView, id);
      if (totals == null) {
        break missingId;
      }

      id = R.id.totals_label;
      TextView totalsLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalsLabel == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // All seven children have been resolved. The root must be a ConstraintLayout for the cast to
      // succeed.
      return new OrderDetailFragmentBinding((ConstraintLayout) rootView, pagerBody, status,
          toolbarLayout, totals, totalsLabel, viewPager, webView);
    }
    // id still holds the value set just before the failed lookup, because each step assigns id
    // before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
