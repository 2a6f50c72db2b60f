/*
 * Wraps the fifth stepthrough page layout. inflate builds the view tree and passes its root to
 * bind, which finds two buttons and a FrameLayout by id and stores them in final fields. The
 * private constructor is called only after every lookup succeeds, so an instance always holds all
 * three views.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

public final class StepthroughFifthPageFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final Button createNewAccountButtonStepThrough;

  @NonNull
  public final FrameLayout wt5bl;

  private StepthroughFifthPageFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull Button continueButton, @NonNull Button createNewAccountButtonStepThrough,
      @NonNull FrameLayout wt5bl) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.createNewAccountButtonStepThrough = createNewAccountButtonStepThrough;
    this.wt5bl = wt5bl;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StepthroughFifthPageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StepthroughFifthPageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches below, so the parent only supplies layout parameters during
    // inflation; when attachToParent is true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.stepthrough_fifth_page_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StepthroughFifthPageFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.create_new_account_button_step_through;
      Button createNewAccountButtonStepThrough = ViewBindings.findChildViewById(rootView, id);
      if (createNewAccountButtonStepThrough == null) {
        break missingId;
      }

      id = R.id.wt5bl;
      FrameLayout wt5bl = ViewBindings.findChildViewById(rootView, id);
      if (wt5bl == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root class throws
      // ClassCastException here.
      return new StepthroughFifthPageFragmentBinding((RelativeLayout) rootView, continueButton,
          createNewAccountButtonStepThrough, wt5bl);
    }
    // Reached only through a break, with id holding the lookup that failed; getResourceName
    // expands it into a full resource name, such as one ending in id/wt5bl.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
