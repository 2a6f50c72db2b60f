/*
 * Holds typed references to the code, name and quantityAmount text views of the
 * reports_top_items_cell layout. The static inflate methods create the view tree and call bind,
 * which also works on a cell view inflated by other means. Each bind call returns a new instance
 * over the given view. It fails with a NullPointerException naming the first of the three ids not
 * found under the root.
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

import net.alvedor.repcamp.R;

public final class ReportsTopItemsCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView code;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView quantityAmount;

  private ReportsTopItemsCellBinding(@NonNull ConstraintLayout rootView, @NonNull TextView code,
      @NonNull TextView name, @NonNull TextView quantityAmount) {
    this.rootView = rootView;
    this.code = code;
    this.name = name;
    this.quantityAmount = quantityAmount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportsTopItemsCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportsTopItemsCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent lets the inflater build layout params that match it, while attachToRoot stays
    // false so the cell root is what comes back.
    View root = inflater.inflate(R.layout.reports_top_items_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportsTopItemsCellBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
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

      id = R.id.quantity_amount;
      TextView quantityAmount = ViewBindings.findChildViewById(rootView, id);
      if (quantityAmount == null) {
        break missingId;
      }

      // Reached only with all three views non-null; the root is cast to ConstraintLayout, so
      // binding a cell whose root is another type throws ClassCastException.
      return new ReportsTopItemsCellBinding((ConstraintLayout) rootView, code, name,
          quantityAmount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
