/*
 * Exposes the ListView of the sign-in endpoint layout as a typed field next to the layout root.
 * Both inflate overloads end in bind. bind looks up the list by id below the root and throws with
 * the id's resource name when the list is absent.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#sign_in_endpoint_fragment}. */
public final class SignInEndpointFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.list}. */
  @NonNull
  public final ListView list;

  private SignInEndpointFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInEndpointFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root stays detached and takes no layout params from a
    // container. Add getRoot() to a parent afterwards.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInEndpointFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sign_in_endpoint_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInEndpointFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id names it in the exception below.
    int id;
    missingId: {
      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // Reached only once the list is found. The cast requires a ConstraintLayout root.
      return new SignInEndpointFragmentBinding((ConstraintLayout) rootView, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
