/*
 * Gives typed access to a ConstraintLayout holding a FrameLayout, a ListView and a toolbar.
 * inflate builds the layout and passes the root to bind. bind finds empty, list and toolbar in
 * that order, and throws a NullPointerException naming the first one missing. The private
 * constructor runs only after all three lookups succeed, so the public fields are never null.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import net.alvedor.repcamp.R;

/**
 * Binds form_builder_contact_selector_helper: a searchable list with its empty view, shared by
 * the contact, entity, product and generic pickers.
 */
public final class FormBuilderContactSelectorHelperBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout empty;

  @NonNull
  public final ListView list;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Parameters match the lookup order in bind; the three have distinct types, so a misordered call
   * would not compile.
   */
  private FormBuilderContactSelectorHelperBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout empty, @NonNull ListView list, @NonNull MaterialToolbar toolbar) {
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
  public static FormBuilderContactSelectorHelperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormBuilderContactSelectorHelperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout params without attaching. With attachToParent true it must be
    // non-null, because addView is then called on it.
    View root = inflater.inflate(R.layout.form_builder_contact_selector_helper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormBuilderContactSelectorHelperBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.empty;
      FrameLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      // Typed ListView here, so a view of another class under this id makes the assignment throw
      // ClassCastException instead of taking the missing-id path.
      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FormBuilderContactSelectorHelperBinding((ConstraintLayout) rootView, empty, list, toolbar);
    }
    // getResourceName renders the failing id as package:id/name; if the first lookup failed, the
    // message ends in id/empty.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
