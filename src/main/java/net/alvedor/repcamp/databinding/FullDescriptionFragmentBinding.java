/*
 * Gives typed access to a ConstraintLayout holding a TextView and a toolbar. inflate builds the
 * layout and passes the root to bind. bind looks up description and then toolbar, and throws a
 * NullPointerException naming the first missing one. The fields are set once by the private
 * constructor, which is reached only after both lookups succeed.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import net.alvedor.repcamp.R;

/**
 * Binding for R.layout.full_description_fragment: a long description text under a toolbar.
 */
public final class FullDescriptionFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final MaterialToolbar toolbar;

  private FullDescriptionFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView description, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.description = description;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullDescriptionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullDescriptionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params without attaching. When attachToParent is true, addView is
    // called on parent, so it must be non-null.
    View root = inflater.inflate(R.layout.full_description_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullDescriptionFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // Checked only once description exists, so if both views are missing, the message names
      // description.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FullDescriptionFragmentBinding((ConstraintLayout) rootView, description, toolbar);
    }
    // getResourceName turns the id into a package:id/name string, for example one ending in
    // id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
