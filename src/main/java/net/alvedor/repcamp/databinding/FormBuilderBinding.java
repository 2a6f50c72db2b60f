/*
 * Gives typed access to a LinearLayout root holding a TextView, a RecyclerView and a toolbar.
 * inflate builds the layout and passes the root to bind. bind looks up clear_filters,
 * form_recycler_view and toolbar in that order, and throws a NullPointerException naming the first
 * missing one. LinearLayout is the type getRoot returns and the type bind casts the root to.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import net.alvedor.repcamp.R;

/**
 * Binds form_builder, the layout every FormBuilder form shows: its toolbar, the list of
 * sections and the clear-filters bar of the advanced filters.
 */
public final class FormBuilderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView clearFilters;

  @NonNull
  public final RecyclerView formRecyclerView;

  @NonNull
  public final MaterialToolbar toolbar;

  private FormBuilderBinding(@NonNull LinearLayout rootView, @NonNull TextView clearFilters, @NonNull RecyclerView formRecyclerView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.clearFilters = clearFilters;
    this.formRecyclerView = formRecyclerView;
    this.toolbar = toolbar;
  }

  /**
   * The return type is narrowed to LinearLayout, so callers can use the root as one without a
   * cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormBuilderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormBuilderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root its layout params. addView then
    // attaches it only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.form_builder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormBuilderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.clear_filters;
      TextView clearFilters = ViewBindings.findChildViewById(rootView, id);
      if (clearFilters == null) {
        break missingId;
      }

      id = R.id.form_recycler_view;
      RecyclerView formRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (formRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only with all three views found; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new FormBuilderBinding((LinearLayout) rootView, clearFilters, formRecyclerView, toolbar);
    }
    // A missing toolbar, checked last, is named here only when the first two views exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
