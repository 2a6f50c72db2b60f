/*
 * Holds typed references to the nav_header layout's logo image and separator view, using the same
 * inflate-then-bind path as the other bindings. bind looks up both children below the root, throws
 * if either is missing, and otherwise builds the binding through the private constructor.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

public final class NavHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView repcampLogo;

  /**
   * Declared as plain View, so any widget carrying the separator id satisfies the lookup with no
   * risk of a cast failure.
   */
  @NonNull
  public final View separator;

  private NavHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView repcampLogo,
                           @NonNull View separator) {
    this.rootView = rootView;
    this.repcampLogo = repcampLogo;
    this.separator = separator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the returned root is this layout rather than parent,
    // and it is attached afterwards only on request.
    View root = inflater.inflate(R.layout.nav_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.repcamp_logo;
      ImageView repcampLogo = ViewBindings.findChildViewById(rootView, id);
      if (repcampLogo == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      return new NavHeaderBinding((ConstraintLayout) rootView, repcampLogo, separator);
    }
    // This line is reached only through a break, with id set to repcamp_logo or separator,
    // whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
