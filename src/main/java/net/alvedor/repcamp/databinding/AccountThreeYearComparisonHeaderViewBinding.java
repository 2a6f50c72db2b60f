/*
 * Binds the header row of the three-year comparison: a ConstraintLayout root holding a
 * product-name label and three column labels, with the same ids and types as the comparison cell
 * binding. It can be used on its own through inflate or nested:
 * AccountThreeYearComparisonListFragmentBinding finds its header view and calls bind here on it.
 * bind checks the four TextViews in order and throws a NullPointerException naming the first
 * absent id.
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

public final class AccountThreeYearComparisonHeaderViewBinding implements ViewBinding {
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

  private AccountThreeYearComparisonHeaderViewBinding(@NonNull ConstraintLayout rootView,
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
  public static AccountThreeYearComparisonHeaderViewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountThreeYearComparisonHeaderViewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so root is the header's own root. The addView below performs the
    // attachment when it is requested.
    View root = inflater.inflate(R.layout.account_three_year_comparison_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountThreeYearComparisonHeaderViewBinding bind(@NonNull View rootView) {
    // Tracks the id being resolved, so the throw below can name the child that broke out.
    int id;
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

      // When called from the list-fragment binding, rootView is the view found under R.id.header.
      // That view must itself be a ConstraintLayout, or this cast throws ClassCastException.
      return new AccountThreeYearComparisonHeaderViewBinding((ConstraintLayout) rootView,
          firstColumn, productName, secondColumn, thirdColumn);
    }
    // Under nesting, this reports the header's own missing child, such as R.id.third_column,
    // rather than R.id.header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
