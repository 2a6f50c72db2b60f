/*
 * Gives typed access to the five child views of the work_order_product_cell layout. inflate builds
 * the layout and passes its root to bind. bind finds each view by id in a fixed order, then builds
 * the holder or throws a NullPointerException naming the first id not found. bind can also be
 * called alone on a view inflated elsewhere whose root is a ConstraintLayout.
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

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class WorkOrderProductCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView code;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView quantity;

  @NonNull
  public final TextView type;

  /**
   * Private, so bind is the only caller and every argument has already passed its null check.
   */
  private WorkOrderProductCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardView, @NonNull TextView code, @NonNull TextView name,
      @NonNull TextView quantity, @NonNull TextView type) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.code = code;
    this.name = name;
    this.quantity = quantity;
    this.type = type;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkOrderProductCellBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no parent layout parameters and stays detached; the false flag
    // keeps the null parent from being used.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkOrderProductCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a given parent only lends layout parameters, and attaching is
    // done by hand below.
    View root = inflater.inflate(R.layout.work_order_product_cell, parent, false);
    // A true flag with a null parent throws a NullPointerException here, before bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkOrderProductCellBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups stop at the first null, so if both name and type are absent, only name is reported.
    missingId: {
      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.code;
      TextView code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.quantity;
      TextView quantity = ViewBindings.findChildViewById(rootView, id);
      if (quantity == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type fails this cast with a
      // ClassCastException after all lookups have succeeded.
      return new WorkOrderProductCellBinding((ConstraintLayout) rootView, cardView, code, name,
          quantity, type);
    }
    // For example "net.alvedor.repcamp:id/code" when the second lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
