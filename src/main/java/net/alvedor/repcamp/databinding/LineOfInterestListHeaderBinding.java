/*
 * Wraps the header row from R.layout.line_of_interest_list_header and exposes its three TextViews
 * as final fields. Both inflate overloads inflate the layout and pass the root to bind. bind looks
 * up each TextView by id and only then calls the private constructor, so an instance exists only
 * when all three views were found. A missing view ends bind with a NullPointerException that names
 * that view's resource.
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

public final class LineOfInterestListHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView linesAmountHeader;

  @NonNull
  public final TextView linesPercentageHeader;

  @NonNull
  public final TextView linesQuantityHeader;

  private LineOfInterestListHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView linesAmountHeader, @NonNull TextView linesPercentageHeader,
      @NonNull TextView linesQuantityHeader) {
    this.rootView = rootView;
    this.linesAmountHeader = linesAmountHeader;
    this.linesPercentageHeader = linesPercentageHeader;
    this.linesQuantityHeader = linesQuantityHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LineOfInterestListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LineOfInterestListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater give the root layout params from
    // parent, while the check below decides whether to add it. When attachToParent is true, parent
    // must be non-null, because addView is called on it directly.
    View root = inflater.inflate(R.layout.line_of_interest_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LineOfInterestListHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.lines_amount_header;
      TextView linesAmountHeader = ViewBindings.findChildViewById(rootView, id);
      if (linesAmountHeader == null) {
        break missingId;
      }

      id = R.id.lines_percentage_header;
      TextView linesPercentageHeader = ViewBindings.findChildViewById(rootView, id);
      if (linesPercentageHeader == null) {
        break missingId;
      }

      id = R.id.lines_quantity_header;
      TextView linesQuantityHeader = ViewBindings.findChildViewById(rootView, id);
      if (linesQuantityHeader == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout. Any other root type throws
      // ClassCastException here, after all three lookups have succeeded.
      return new LineOfInterestListHeaderBinding((ConstraintLayout) rootView, linesAmountHeader,
          linesPercentageHeader, linesQuantityHeader);
    }
    // Only reached through a break, so id holds the failed lookup, giving a name such as
    // "net.alvedor.repcamp:id/lines_quantity_header".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
