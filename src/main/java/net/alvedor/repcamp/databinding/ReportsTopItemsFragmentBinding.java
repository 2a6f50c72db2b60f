/*
 * Maps ten views of reports_top_items_fragment onto typed public fields. Among them are a
 * ListView, a MaterialCardView header, and a ConstraintLayout named empty alongside titleEmpty,
 * buttonEmpty and image. The inflate overloads inflate the layout without attaching it, optionally
 * add it to the parent, and pass the root to bind. bind checks every id in declaration order and
 * stops at the first absent one with a NullPointerException naming it, so no field of a returned
 * instance is null.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class ReportsTopItemsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonEmpty;

  @NonNull
  public final TextView datesRange;

  /**
   * Typed as ConstraintLayout, so the view with id empty must be one; the generic result of
   * findChildViewById is cast to this type at the assignment in bind, and a mismatch throws
   * ClassCastException there.
   */
  @NonNull
  public final ConstraintLayout empty;

  @NonNull
  public final TextView filterTitle;

  @NonNull
  public final MaterialCardView header;

  @NonNull
  public final ImageView image;

  /**
   * A ListView, unlike the RecyclerView lists in the other report layouts, so it takes a
   * ListAdapter rather than a RecyclerView.Adapter.
   */
  @NonNull
  public final ListView list;

  @NonNull
  public final TextView rep;

  @NonNull
  public final TextView take;

  @NonNull
  public final TextView titleEmpty;

  private ReportsTopItemsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonEmpty, @NonNull TextView datesRange, @NonNull ConstraintLayout empty,
      @NonNull TextView filterTitle, @NonNull MaterialCardView header, @NonNull ImageView image,
      @NonNull ListView list, @NonNull TextView rep, @NonNull TextView take,
      @NonNull TextView titleEmpty) {
    this.rootView = rootView;
    this.buttonEmpty = buttonEmpty;
    this.datesRange = datesRange;
    this.empty = empty;
    this.filterTitle = filterTitle;
    this.header = header;
    this.image = image;
    this.list = list;
    this.rep = rep;
    this.take = take;
    this.titleEmpty = titleEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportsTopItemsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportsTopItemsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets layout_ attributes on the root resolve against it even though nothing is
    // attached here; with attachToParent true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.reports_top_items_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportsTopItemsFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The order of lookups decides which id is reported when several are missing. With both header
    // and list absent, the error names header, since it is checked first.
    missingId: {
      id = R.id.button_empty;
      TextView buttonEmpty = ViewBindings.findChildViewById(rootView, id);
      if (buttonEmpty == null) {
        break missingId;
      }

      id = R.id.dates_range;
      TextView datesRange = ViewBindings.findChildViewById(rootView, id);
      if (datesRange == null) {
        break missingId;
      }

      id = R.id.empty;
      ConstraintLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.filter_title;
      TextView filterTitle = ViewBindings.findChildViewById(rootView, id);
      if (filterTitle == null) {
        break missingId;
      }

      id = R.id.header;
      MaterialCardView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.rep;
      TextView rep = ViewBindings.findChildViewById(rootView, id);
      if (rep == null) {
        break missingId;
      }

      id = R.id.take;
      TextView take = ViewBindings.findChildViewById(rootView, id);
      if (take == null) {
        break missingId;
      }

      id = R.id.title_empty;
      TextView titleEmpty = ViewBindings.findChildViewById(rootView, id);
      if (titleEmpty == null) {
        break missingId;
      }

      return new ReportsTopItemsFragmentBinding((ConstraintLayout) rootView, buttonEmpty,
          datesRange, empty, filterTitle, header, image, list, rep, take, titleEmpty);
    }
    // The failing id's resource name is appended to the fixed prefix to form the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
