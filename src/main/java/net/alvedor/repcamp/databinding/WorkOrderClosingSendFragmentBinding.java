/*
 * Binds the send screen layout, a LinearLayout root holding an image view and an indeterminate
 * progress bar, to two final typed fields. Both inflate methods inflate the layout and pass the
 * root to bind. bind looks up the image first and the progress bar second, and throws a
 * NullPointerException naming whichever id is missing first.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

public final class WorkOrderClosingSendFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar indeterminateBar;

  private WorkOrderClosingSendFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageView, @NonNull ProgressBar indeterminateBar) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.indeterminateBar = indeterminateBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkOrderClosingSendFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout_ attributes are not resolved and the view stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkOrderClosingSendFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return this layout's root; a parent, if given, is used only
    // for layout params.
    View root = inflater.inflate(R.layout.work_order_closing_send_fragment, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkOrderClosingSendFragmentBinding bind(@NonNull View rootView) {
    // Leaving the labeled block keeps the id of the first missing view for the exception.
    int id;
    missingId: {
      id = R.id.imageView;
      // Lookup is limited to the descendants of rootView, so an id on the root itself is not
      // found.
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.indeterminateBar;
      ProgressBar indeterminateBar = ViewBindings.findChildViewById(rootView, id);
      if (indeterminateBar == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws.
      return new WorkOrderClosingSendFragmentBinding((LinearLayout) rootView, imageView,
          indeterminateBar);
    }
    // When only the image is found, id is R.id.indeterminateBar and that name appears in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
