/*
 * Wraps the closing preview layout, rooted at a ConstraintLayout, exposing a toggle button group,
 * two material buttons and two web views as final typed fields. Callers reach bind either directly
 * with an inflated view or through inflate, which inflates the layout first. bind looks the five
 * views up in a fixed order and returns a holder only when all exist. A missing view ends the
 * lookup and raises a NullPointerException that names its id, so later views are never searched.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import net.alvedor.repcamp.R;

public final class WorkOrderClosingPreviewFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton order;

  @NonNull
  public final MaterialButtonToggleGroup toggleButton;

  @NonNull
  public final WebView webView;

  @NonNull
  public final WebView webView2;

  @NonNull
  public final MaterialButton workorder;

  private WorkOrderClosingPreviewFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton order, @NonNull MaterialButtonToggleGroup toggleButton,
      @NonNull WebView webView, @NonNull WebView webView2, @NonNull MaterialButton workorder) {
    this.rootView = rootView;
    this.order = order;
    this.toggleButton = toggleButton;
    this.webView = webView;
    this.webView2 = webView2;
    this.workorder = workorder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkOrderClosingPreviewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are ignored and the root is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkOrderClosingPreviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root; a given parent only lends its layout params,
    // and attaching follows below.
    View root = inflater.inflate(R.layout.work_order_closing_preview_fragment, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkOrderClosingPreviewFragmentBinding bind(@NonNull View rootView) {
    // Leaving the labeled block keeps the id of the first missing view for the exception.
    int id;
    missingId: {
      id = R.id.order;
      MaterialButton order = ViewBindings.findChildViewById(rootView, id);
      if (order == null) {
        break missingId;
      }

      id = R.id.toggle_button;
      // Assigning the generic result to this type casts it, so a view of a different class at
      // toggle_button throws ClassCastException.
      MaterialButtonToggleGroup toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.web_view2;
      // web_view and web_view2 are distinct ids with one field each; if only the second is
      // missing, the message names web_view2.
      WebView webView2 = ViewBindings.findChildViewById(rootView, id);
      if (webView2 == null) {
        break missingId;
      }

      id = R.id.workorder;
      MaterialButton workorder = ViewBindings.findChildViewById(rootView, id);
      if (workorder == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; another root type throws ClassCastException.
      return new WorkOrderClosingPreviewFragmentBinding((ConstraintLayout) rootView, order,
          toggleButton, webView, webView2, workorder);
    }
    // Reached only by a break; id is the id that failed, e.g. R.id.workorder when the first four
    // lookups succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
