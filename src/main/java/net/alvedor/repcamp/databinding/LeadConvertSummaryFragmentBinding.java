/*
 * Gives typed access to a ConstraintLayout holding a ListView, a ProgressBar and a toolbar.
 * inflate builds the layout and passes the root to bind. bind looks up list, progress_bar and
 * toolbar in that order, and throws a NullPointerException naming the first missing one. The
 * public fields are final and non-null once an instance exists, since the private constructor runs
 * only after all three lookups succeed.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import net.alvedor.repcamp.R;

/**
 * Binds lead_convert_summary_fragment: the summary page of the lead conversion, with its toolbar,
 * a progress bar shown while converting and the summary ListView.
 */
public final class LeadConvertSummaryFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView list;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Parameters follow bind's lookup order; each has a distinct type, so a misordered call does not
   * compile.
   */
  private LeadConvertSummaryFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ListView list, @NonNull ProgressBar progressBar, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.list = list;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeadConvertSummaryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeadConvertSummaryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives the root its layout params without attaching. addView attaches the root only on
    // request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.lead_convert_summary_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeadConvertSummaryFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout.
      return new LeadConvertSummaryFragmentBinding((ConstraintLayout) rootView, list, progressBar, toolbar);
    }
    // For a missing progress_bar, the message ends with the package:id/progress_bar name that
    // getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
