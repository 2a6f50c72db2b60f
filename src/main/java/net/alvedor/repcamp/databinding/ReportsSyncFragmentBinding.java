/*
 * Binds reports_sync_fragment to typed fields: a FrameLayout, a ProgressBar and two TextViews.
 * inflate builds the tree and delegates to bind. bind resolves each id in the order the fields are
 * declared and calls the private constructor only once all four are found. Field names follow the
 * ids: snake-case ids such as progress_bar become camel case, while progressBarInfo and
 * progressBarPercentatge keep their spelling unchanged.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

public final class ReportsSyncFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout initiateSyncBtt;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressBarInfo;

  @NonNull
  public final TextView progressBarPercentatge;

  private ReportsSyncFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout initiateSyncBtt, @NonNull ProgressBar progressBar,
      @NonNull TextView progressBarInfo, @NonNull TextView progressBarPercentatge) {
    this.rootView = rootView;
    this.initiateSyncBtt = initiateSyncBtt;
    this.progressBar = progressBar;
    this.progressBarInfo = progressBarInfo;
    this.progressBarPercentatge = progressBarPercentatge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportsSyncFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not turned into layout params at
    // inflate time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportsSyncFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.reports_sync_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportsSyncFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each null check breaks to the shared error path below, and id was set just before the
    // lookup. So the message names the first missing view, for example progress_bar if
    // initiate_sync_btt exists but progress_bar does not.
    missingId: {
      id = R.id.initiate_sync_btt;
      FrameLayout initiateSyncBtt = ViewBindings.findChildViewById(rootView, id);
      if (initiateSyncBtt == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarInfo;
      TextView progressBarInfo = ViewBindings.findChildViewById(rootView, id);
      if (progressBarInfo == null) {
        break missingId;
      }

      id = R.id.progressBarPercentatge;
      TextView progressBarPercentatge = ViewBindings.findChildViewById(rootView, id);
      if (progressBarPercentatge == null) {
        break missingId;
      }

      return new ReportsSyncFragmentBinding((ConstraintLayout) rootView, initiateSyncBtt,
          progressBar, progressBarInfo, progressBarPercentatge);
    }
    // getResourceName turns the numeric id back into its full package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
