/*
 * Gives typed access to the six child views of the work_order_hour_cell layout. inflate builds the
 * layout and hands its root to bind, which looks the views up by id in a fixed order. The first
 * absent view stops it with a NullPointerException naming that id. bind can also be called
 * directly on a view inflated elsewhere, provided its root is a ConstraintLayout holding all six
 * ids.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class WorkOrderHourCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView billableIcon;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView timeSpent;

  @NonNull
  public final TextView userName;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private WorkOrderHourCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView billableIcon, @NonNull MaterialCardView cardView, @NonNull TextView date,
      @NonNull TextView description, @NonNull TextView timeSpent, @NonNull TextView userName) {
    this.rootView = rootView;
    this.billableIcon = billableIcon;
    this.cardView = cardView;
    this.date = date;
    this.description = description;
    this.timeSpent = timeSpent;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkOrderHourCellBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is built without parent layout parameters and left detached; the
    // false flag keeps the null parent from being used.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkOrderHourCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater itself; a given parent only lends layout parameters, and
    // attaching is done by hand so both paths end in bind.
    View root = inflater.inflate(R.layout.work_order_hour_cell, parent, false);
    // A true flag with a null parent throws a NullPointerException here before any lookup.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkOrderHourCellBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id still set, and lookups stop at the first null, so only
    // the earliest missing id in this order is reported.
    missingId: {
      id = R.id.billable_icon;
      ImageView billableIcon = ViewBindings.findChildViewById(rootView, id);
      if (billableIcon == null) {
        break missingId;
      }

      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.time_spent;
      TextView timeSpent = ViewBindings.findChildViewById(rootView, id);
      if (timeSpent == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type fails this cast with a
      // ClassCastException after all lookups have succeeded.
      return new WorkOrderHourCellBinding((ConstraintLayout) rootView, billableIcon, cardView, date,
          description, timeSpent, userName);
    }
    // For example "net.alvedor.repcamp:id/card_view" when the second lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
