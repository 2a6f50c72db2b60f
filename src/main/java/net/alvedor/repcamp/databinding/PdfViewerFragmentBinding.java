/*
 * Links the pdf_viewer_fragment layout to typed fields: inflate builds the tree and bind resolves
 * base_progress_bar, page_view_pager and toolbar in that order. bind returns a binding only when
 * all three exist and otherwise throws naming the first missing id, so callers can use each field
 * without a null check.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;

import net.alvedor.repcamp.R;

/**
 * Binding for the pdf_viewer_fragment layout: a toolbar, the progress bar shown while the pages
 * render and the pager holding one page each.
 */
public final class PdfViewerFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar baseProgressBar;

  @NonNull
  public final ViewPager2 pageViewPager;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private; bind is its only caller and passes views it has already checked for null.
   */
  private PdfViewerFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar baseProgressBar, @NonNull ViewPager2 pageViewPager,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.baseProgressBar = baseProgressBar;
    this.pageViewPager = pageViewPager;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfViewerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfViewerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the root takes parent's layout parameters but is not added; the
    // check below attaches it at most once.
    View root = inflater.inflate(R.layout.pdf_viewer_fragment, parent, false);
    if (attachToParent) {
      // A null parent here throws, so attachToParent true requires a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfViewerFragmentBinding bind(@NonNull View rootView) {
    int id;
    // When several views are missing, the one checked first is reported; a layout lacking both the
    // pager and the toolbar reports page_view_pager.
    missingId: {
      id = R.id.base_progress_bar;
      ProgressBar baseProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (baseProgressBar == null) {
        break missingId;
      }

      id = R.id.page_view_pager;
      ViewPager2 pageViewPager = ViewBindings.findChildViewById(rootView, id);
      if (pageViewPager == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed; another type throws
      // ClassCastException instead of the missing-view error.
      return new PdfViewerFragmentBinding((ConstraintLayout) rootView, baseProgressBar,
          pageViewPager, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
