/*
 * Binds the three-year comparison list screen: a ConstraintLayout root with a RecyclerView, an
 * empty-state group and a header row. inflate builds the tree and calls bind, which resolves the
 * children by id in declaration order. The header is first found as a plain View and then handed
 * to AccountThreeYearComparisonHeaderViewBinding.bind. Its four column TextViews are therefore
 * checked before the list is looked up, and they are reached through the nested header field. Any
 * missing view ends bind with a NullPointerException naming its resource.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

public final class AccountThreeYearComparisonListFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyButtonTitle;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final TextView emptySubtitle;

  @NonNull
  public final TextView emptyTitle;

  @NonNull
  public final ConstraintLayout emptyView;

  /**
   * A nested binding rather than a view; the header's root view is reached through
   * header.getRoot().
   */
  @NonNull
  public final AccountThreeYearComparisonHeaderViewBinding header;

  @NonNull
  public final RecyclerView list;

  private AccountThreeYearComparisonListFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyButtonTitle, @NonNull ImageView emptyImage,
      @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle,
      @NonNull ConstraintLayout emptyView,
      @NonNull AccountThreeYearComparisonHeaderViewBinding header,
      @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.header = header;
    this.list = list;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountThreeYearComparisonListFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountThreeYearComparisonListFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so root stays equal to the inflated layout root, which bind casts to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.account_three_year_comparison_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountThreeYearComparisonListFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.empty_button_title;
      TextView emptyButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyButtonTitle == null) {
        break missingId;
      }

      id = R.id.empty_image;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.empty_subtitle;
      TextView emptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (emptySubtitle == null) {
        break missingId;
      }

      id = R.id.empty_title;
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.empty_view;
      ConstraintLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.header;
      // Looked up as a plain View because only its presence matters here; the nested bind does the
      // typed lookups.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Runs before the list lookup. If the header lacks a column, the header binding throws its
      // own NullPointerException naming that column, and this bind never checks the list. Example:
      // a header that is present but missing third_column gives a message naming third_column, not
      // header.
      AccountThreeYearComparisonHeaderViewBinding binding_header = AccountThreeYearComparisonHeaderViewBinding.bind(header);

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // Stores the nested binding object, not the raw header view.
      return new AccountThreeYearComparisonListFragmentBinding((ConstraintLayout) rootView,
          emptyButtonTitle, emptyImage, emptySubtitle, emptyTitle, emptyView, binding_header, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
