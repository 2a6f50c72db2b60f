/*
 * Wraps a layout whose root is a LinearLayout and that has no id-bound children, so the binding
 * holds only the root. bind checks for null and casts, and the inflate overloads produce the view
 * and pass it to bind.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#sign_in_other_user_view}. */
public final class SignInOtherUserViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SignInOtherUserViewBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInOtherUserViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInOtherUserViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sign_in_other_user_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInOtherUserViewBinding bind(@NonNull View rootView) {
    // This is the only check bind makes, and no child lookups happen. A root that is not a
    // LinearLayout fails at the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new SignInOtherUserViewBinding((LinearLayout) rootView);
  }
}
