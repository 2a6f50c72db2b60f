/*
 * Binds the sales_document_cell layout, where six views are required and two, icons and view11,
 * may be missing. bind fails with a NullPointerException naming the first required id it cannot
 * find. For the optional views it stores whatever findChildViewById returns, null included.
 * Callers must therefore null-check icons and view11 before use, while the other fields can be
 * used directly.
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

import net.alvedor.repcamp.R;

public final class SalesDocumentCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView accountsIcon;

  @NonNull
  public final TextView code;

  @NonNull
  public final TextView date;

  /**
   * Null when the bound layout has no icons view, because bind passes that lookup result through
   * unchecked.
   */
  @Nullable
  public final ConstraintLayout icons;

  @NonNull
  public final ImageView opportunityIcon;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView total;

  /**
   * Nullable for the same reason as icons: bind stores the lookup result without a null check.
   */
  @Nullable
  public final View view11;

  private SalesDocumentCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView accountsIcon, @NonNull TextView code, @NonNull TextView date,
      @Nullable ConstraintLayout icons, @NonNull ImageView opportunityIcon,
      @NonNull TextView status, @NonNull TextView total, @Nullable View view11) {
    this.rootView = rootView;
    this.accountsIcon = accountsIcon;
    this.code = code;
    this.date = date;
    this.icons = icons;
    this.opportunityIcon = opportunityIcon;
    this.status = status;
    this.total = total;
    this.view11 = view11;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SalesDocumentCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SalesDocumentCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sales_document_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SalesDocumentCellBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is still overwritten for the optional lookups, but each one is followed either by a
    // required lookup that resets id before any break, or by the return. So the error message can
    // never name icons or view11.
    missingId: {
      id = R.id.accounts_icon;
      ImageView accountsIcon = ViewBindings.findChildViewById(rootView, id);
      if (accountsIcon == null) {
        break missingId;
      }

      id = R.id.code;
      TextView code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      // Optional: may be absent in some layout variants
      id = R.id.icons;
      // Without a null check, absence only makes this local null, which flows through the
      // constructor into the icons field.
      ConstraintLayout icons = ViewBindings.findChildViewById(rootView, id);

      id = R.id.opportunity_icon;
      ImageView opportunityIcon = ViewBindings.findChildViewById(rootView, id);
      if (opportunityIcon == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      // Optional: may be absent in some layout variants
      id = R.id.view11;
      View view11 = ViewBindings.findChildViewById(rootView, id);

      // Reached once the six required views exist; icons and view11 may still be null here,
      // matching their @Nullable fields.
      return new SalesDocumentCellBinding((ConstraintLayout) rootView, accountsIcon, code, date,
          icons, opportunityIcon, status, total, view11);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
