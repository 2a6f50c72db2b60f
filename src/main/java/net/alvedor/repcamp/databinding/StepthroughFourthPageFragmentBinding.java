/*
 * Wraps the fourth stepthrough page layout, a lone FrameLayout root; bind looks up no children, so
 * getRoot is the binding's only access to the tree.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.alvedor.repcamp.R;

public final class StepthroughFourthPageFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private StepthroughFourthPageFragmentBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StepthroughFourthPageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StepthroughFourthPageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attach false so that only the addView below attaches, and that call needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.stepthrough_fourth_page_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StepthroughFourthPageFragmentBinding bind(@NonNull View rootView) {
    // @NonNull is only an annotation, so a null argument still reaches here and is turned into a
    // NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new StepthroughFourthPageFragmentBinding((FrameLayout) rootView);
  }
}
