/*
 * Binds the work order detail layout, a ConstraintLayout root with a tab layout, a view pager and
 * two web views, to final typed fields. Both inflate methods inflate the layout and pass its root
 * to bind. bind checks the four ids in order and builds the holder only when each resolves. The
 * first miss stops the search and throws a NullPointerException naming that id.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.alvedor.repcamp.R;

public final class WorkOrderDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout pagerBody;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final WebView webView;

  @NonNull
  public final WebView webView2;

  private WorkOrderDetailFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout pagerBody, @NonNull ViewPager viewPager, @NonNull WebView webView,
      @NonNull WebView webView2) {
    this.rootView = rootView;
    this.pagerBody = pagerBody;
    this.viewPager = viewPager;
    this.webView = webView;
    this.webView2 = webView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkOrderDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout_ attributes go unresolved and it is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkOrderDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root; a parent, if given, supplies layout params only.
    View root = inflater.inflate(R.layout.work_order_detail_fragment, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkOrderDetailFragmentBinding bind(@NonNull View rootView) {
    // Leaving the labeled block keeps the id of the first missing view for the exception.
    int id;
    missingId: {
      id = R.id.pagerBody;
      // The field named pagerBody is typed TabLayout; a view of another class at this id makes the
      // generic lookup throw ClassCastException.
      TabLayout pagerBody = ViewBindings.findChildViewById(rootView, id);
      if (pagerBody == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.web_view;
      // R ids are shared across layouts, but the search stays inside this rootView, so other
      // layouts using web_view cannot be matched.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.web_view2;
      WebView webView2 = ViewBindings.findChildViewById(rootView, id);
      if (webView2 == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws.
      return new WorkOrderDetailFragmentBinding((ConstraintLayout) rootView, pagerBody, viewPager,
          webView, webView2);
    }
    // For example, with pagerBody and viewPager found but web_view missing, id is R.id.web_view
    // and web_view2 is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
