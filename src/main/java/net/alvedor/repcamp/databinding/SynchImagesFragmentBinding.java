/*
 * Binds the image sync screen layout, a LinearLayout root with a Material toolbar, a plain
 * ProgressBar, a Button, a FrameLayout, and six text views covering a title, the last sync date,
 * progress details and a message. inflate builds the tree and hands the root to bind. bind fetches
 * ten children by id in a fixed order and only then calls the private constructor. Every field is
 * therefore set to a found view, and the class does nothing beyond holding them and returning the
 * root.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import net.alvedor.repcamp.R;

public final class SynchImagesFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound as a FrameLayout, so the view with this id must be a FrameLayout or a subclass, or the
   * lookup's assignment throws ClassCastException.
   */
  @NonNull
  public final FrameLayout initiateSyncBtt;

  @NonNull
  public final TextView lastSyncDate;

  @NonNull
  public final ProgressBar progressBar;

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
  public final TextView title;

  @NonNull
  public final MaterialToolbar toolbar;

  private SynchImagesFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout initiateSyncBtt, @NonNull TextView lastSyncDate,
      @NonNull ProgressBar progressBar, @NonNull TextView progressBarInfo,
      @NonNull TextView progressBarPercentatge, @NonNull TextView progressBarStartTextView,
      @NonNull Button synchImagesBtt, @NonNull TextView synchroMessage, @NonNull TextView title,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.initiateSyncBtt = initiateSyncBtt;
    this.lastSyncDate = lastSyncDate;
    this.progressBar = progressBar;
    this.progressBarInfo = progressBarInfo;
    this.progressBarPercentatge = progressBarPercentatge;
    this.progressBarStartTextView = progressBarStartTextView;
    this.synchImagesBtt = synchImagesBtt;
    this.synchroMessage = synchroMessage;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SynchImagesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SynchImagesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView call below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.synch_images_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SynchImagesFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.initiate_sync_btt;
      FrameLayout initiateSyncBtt = ViewBindings.findChildViewById(rootView, id);
      if (initiateSyncBtt == null) {
        break missingId;
      }

      id = R.id.lastSyncDate;
      TextView lastSyncDate = ViewBindings.findChildViewById(rootView, id);
      if (lastSyncDate == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // This is a plain android.widget.ProgressBar, whereas SyncFragmentBinding binds a
      // CircularProgressIndicator under the same id name; the view here must be a ProgressBar or a
      // subclass.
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

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // toolbar is looked up last, so it is reported as missing only when all nine earlier views
      // were found.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise the cast throws ClassCastException.
      return new SynchImagesFragmentBinding((LinearLayout) rootView, initiateSyncBtt, lastSyncDate,
          progressBar, progressBarInfo, progressBarPercentatge, progressBarStartTextView,
          synchImagesBtt, synchroMessage, title, toolbar);
    }
    // id carries the lookup that failed, and getResourceName turns it into the full resource name.
    // If the first lookup fails, for example, the name ends in id/initiate_sync_btt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
