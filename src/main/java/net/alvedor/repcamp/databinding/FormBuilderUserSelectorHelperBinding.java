/*
 * Gives typed access to a ConstraintLayout holding a FrameLayout, a RecyclerView and a toolbar.
 * inflate builds the layout and passes the root to bind. bind looks up empty, list and toolbar in
 * order, and throws a NullPointerException naming the first missing one. The fields are final and
 * are filled only after every lookup succeeds.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import net.alvedor.repcamp.R;

/**
 * Binds form_builder_user_selector_helper: the user picker's toolbar, list and empty view.
 */
public final class FormBuilderUserSelectorHelperBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout empty;

  /**
   * A RecyclerView, not a ListView, so it needs a layout manager and a RecyclerView adapter before
   * it shows any rows.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final MaterialToolbar toolbar;

  private FormBuilderUserSelectorHelperBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout empty, @NonNull RecyclerView list, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.empty = empty;
    this.list = list;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormBuilderUserSelectorHelperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormBuilderUserSelectorHelperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here. addView attaches the root when requested and
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.form_builder_user_selector_helper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormBuilderUserSelectorHelperBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.empty;
      FrameLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      // If the view under this id is not a RecyclerView, the assignment throws ClassCastException
      // rather than breaking to the missing-id path.
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the root is not a ConstraintLayout.
      return new FormBuilderUserSelectorHelperBinding((ConstraintLayout) rootView, empty, list, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
