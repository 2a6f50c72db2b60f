/*
 * Wraps one comparison cell: a ConstraintLayout root with a product-name text and three column
 * texts. inflate creates the cell, optionally adds it to a parent and passes it to bind. bind
 * resolves the four TextViews by id and fails fast with a NullPointerException if any is absent.
 * The ids and field set are the same as those of AccountThreeYearComparisonHeaderViewBinding.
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

public final class AccountThreeYearComparisonCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView firstColumn;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView secondColumn;

  @NonNull
  public final TextView thirdColumn;

  private AccountThreeYearComparisonCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView firstColumn, @NonNull TextView productName, @NonNull TextView secondColumn,
      @NonNull TextView thirdColumn) {
    this.rootView = rootView;
    this.firstColumn = firstColumn;
    this.productName = productName;
    this.secondColumn = secondColumn;
    this.thirdColumn = thirdColumn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountThreeYearComparisonCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountThreeYearComparisonCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets the inflater build layout parameters for the cell's
    // root from parent's type. Those parameters then apply when the cell is added to that same
    // parent.
    View root = inflater.inflate(R.layout.account_three_year_comparison_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountThreeYearComparisonCellBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run first_column, product_name, second_column, third_column. If two are missing, the
    // earlier one in this order is the one reported.
    missingId: {
      id = R.id.first_column;
      TextView firstColumn = ViewBindings.findChildViewById(rootView, id);
      if (firstColumn == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.second_column;
      TextView secondColumn = ViewBindings.findChildViewById(rootView, id);
      if (secondColumn == null) {
        break missingId;
      }

      id = R.id.third_column;
      TextView thirdColumn = ViewBindings.findChildViewById(rootView, id);
      if (thirdColumn == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The root cast assumes the layout's top element
      // is a ConstraintLayout.
      return new AccountThreeYearComparisonCellBinding((ConstraintLayout) rootView, firstColumn,
          productName, secondColumn, thirdColumn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
