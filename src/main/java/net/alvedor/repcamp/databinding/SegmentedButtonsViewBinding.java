/*
 * Binds the segmented_buttons_view layout: four Buttons and a MaterialButtonToggleGroup under a
 * ConstraintLayout root. inflate creates the tree and calls bind, which looks up the five ids in
 * alphabetical order. bind throws on the first one missing; otherwise it returns a holder whose
 * fields never change.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButtonToggleGroup;

import net.alvedor.repcamp.R;

public final class SegmentedButtonsViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button all;

  /**
   * Found by id directly under rootView, like the Buttons, which are located independently of this
   * group rather than through it.
   */
  @NonNull
  public final MaterialButtonToggleGroup buttonToggleGroup;

  @NonNull
  public final Button drafts;

  @NonNull
  public final Button pending;

  @NonNull
  public final Button sent;

  private SegmentedButtonsViewBinding(@NonNull ConstraintLayout rootView, @NonNull Button all,
      @NonNull MaterialButtonToggleGroup buttonToggleGroup, @NonNull Button drafts,
      @NonNull Button pending, @NonNull Button sent) {
    this.rootView = rootView;
    this.all = all;
    this.buttonToggleGroup = buttonToggleGroup;
    this.drafts = drafts;
    this.pending = pending;
    this.sent = sent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SegmentedButtonsViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, the same as inflate(inflater, null, false).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SegmentedButtonsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout root; a non-null parent is required
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.segmented_buttons_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SegmentedButtonsViewBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    // id holds the id being checked, so the error below names whichever of all,
    // button_toggle_group, drafts, pending or sent failed first, in that order.
    missingId: {
      id = R.id.all;
      Button all = ViewBindings.findChildViewById(rootView, id);
      if (all == null) {
        break missingId;
      }

      id = R.id.button_toggle_group;
      MaterialButtonToggleGroup buttonToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (buttonToggleGroup == null) {
        break missingId;
      }

      id = R.id.drafts;
      Button drafts = ViewBindings.findChildViewById(rootView, id);
      if (drafts == null) {
        break missingId;
      }

      id = R.id.pending;
      Button pending = ViewBindings.findChildViewById(rootView, id);
      if (pending == null) {
        break missingId;
      }

      id = R.id.sent;
      Button sent = ViewBindings.findChildViewById(rootView, id);
      if (sent == null) {
        break missingId;
      }

      // All five views exist at this point; the cast throws ClassCastException if the root is not
      // a ConstraintLayout.
      return new SegmentedButtonsViewBinding((ConstraintLayout) rootView, all, buttonToggleGroup,
          drafts, pending, sent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
