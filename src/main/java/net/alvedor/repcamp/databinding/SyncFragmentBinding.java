/*
 * Binds the sync screen layout, a LinearLayout root with a Material toolbar, a
 * CircularProgressIndicator, a button, and five text views for the last sync date, progress
 * details and a message. inflate creates the tree from its resource and passes the root to bind.
 * bind resolves the eight children in a fixed order and builds the binding only when all of them
 * are found. The instance keeps the views in final public fields and returns the root through
 * getRoot.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import net.alvedor.repcamp.R;

public final class SyncFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lastSyncDate;

  /**
   * This is a Material CircularProgressIndicator, whereas SynchImagesFragmentBinding binds a plain
   * ProgressBar under the same id name.
   */
  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final TextView progressBarInfo;

  @NonNull
  public final TextView progressBarPercentatge;

  @NonNull
  public final TextView progressBarStartTextView;

  @NonNull
  public final Button synchImagesBtt;

  @NonNull
  public final TextView synchroMessage;

  @NonNull
  public final MaterialToolbar toolbar;

  private SyncFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView lastSyncDate,
      @NonNull CircularProgressIndicator progressBar, @NonNull TextView progressBarInfo,
      @NonNull TextView progressBarPercentatge, @NonNull TextView progressBarStartTextView,
      @NonNull Button synchImagesBtt, @NonNull TextView synchroMessage,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.lastSyncDate = lastSyncDate;
    this.progressBar = progressBar;
    this.progressBarInfo = progressBarInfo;
    this.progressBarPercentatge = progressBarPercentatge;
    this.progressBarStartTextView = progressBarStartTextView;
    this.synchImagesBtt = synchImagesBtt;
    this.synchroMessage = synchroMessage;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SyncFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no container layout parameters are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SyncFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is kept out of the inflater so that it happens only through the addView below,
    // which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.sync_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SyncFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.lastSyncDate;
      TextView lastSyncDate = ViewBindings.findChildViewById(rootView, id);
      if (lastSyncDate == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // The view with this id must be a CircularProgressIndicator or a subclass; any other class
      // fails with ClassCastException at this assignment, before the null check runs.
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.progressBarStartTextView;
      TextView progressBarStartTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressBarStartTextView == null) {
        break missingId;
      }

      id = R.id.synchImagesBtt;
      Button synchImagesBtt = ViewBindings.findChildViewById(rootView, id);
      if (synchImagesBtt == null) {
        break missingId;
      }

      id = R.id.synchroMessage;
      TextView synchroMessage = ViewBindings.findChildViewById(rootView, id);
      if (synchroMessage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a different root class throws ClassCastException and no
      // binding is returned.
      return new SyncFragmentBinding((LinearLayout) rootView, lastSyncDate, progressBar,
          progressBarInfo, progressBarPercentatge, progressBarStartTextView, synchImagesBtt,
          synchroMessage, toolbar);
    }
    // id holds the last value assigned before the break. If the first five lookups succeed and the
    // button is absent, id is R.id.synchImagesBtt, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
