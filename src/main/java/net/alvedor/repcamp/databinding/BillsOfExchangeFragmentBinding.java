/*
 * Binds the bills_of_exchange_fragment layout: empty-state views, a header and a ListView, under a
 * LinearLayout root. inflate builds the tree and bind resolves each child in order, throwing a
 * NullPointerException for the first required one missing. The header is not stored as a view: it
 * is found as a plain View and bound through BillsOfExchangeHeaderViewBinding.bind. The result is
 * that listHeader is a nested binding whose own fields may be null.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

public final class BillsOfExchangeFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyButtonTitle;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final TextView emptySubtitle;

  @NonNull
  public final TextView emptyTitle;

  /**
   * Holds the empty-state views; the three TextViews and the image are looked up from the root,
   * not from this view.
   */
  @NonNull
  public final ConstraintLayout emptyView;

  /**
   * Nested binding; the header view itself is listHeader.getRoot(), and its amount, code and
   * linearLayout3 may be null.
   */
  @NonNull
  public final BillsOfExchangeHeaderViewBinding listHeader;

  @NonNull
  public final ListView listView;

  private BillsOfExchangeFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emptyButtonTitle, @NonNull ImageView emptyImage,
      @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle,
      @NonNull ConstraintLayout emptyView, @NonNull BillsOfExchangeHeaderViewBinding listHeader,
      @NonNull ListView listView) {
    this.rootView = rootView;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.listHeader = listHeader;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BillsOfExchangeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BillsOfExchangeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent makes addView throw after inflation.
    View root = inflater.inflate(R.layout.bills_of_exchange_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BillsOfExchangeFragmentBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by its resource name.
    int id;
    // Any break out of this block goes to the throw that follows, with id set to the view that was
    // not found.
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

      id = R.id.list_header;
      // Found as a plain View because its concrete type is checked inside the nested bind, not
      // here.
      View listHeader = ViewBindings.findChildViewById(rootView, id);
      if (listHeader == null) {
        break missingId;
      }
      // The nested bind throws no NullPointerException for absent children, but it casts the
      // header to ConstraintLayout, so a header of another type throws ClassCastException here.
      BillsOfExchangeHeaderViewBinding binding_listHeader = BillsOfExchangeHeaderViewBinding.bind(listHeader);

      // id is reassigned only after the header is bound, so a failure in the nested bind is not
      // reported under R.id.list_view.
      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws.
      return new BillsOfExchangeFragmentBinding((LinearLayout) rootView, emptyButtonTitle,
          emptyImage, emptySubtitle, emptyTitle, emptyView, binding_listHeader, listView);
    }
    // If emptyView is missing but all earlier views exist, id is R.id.empty_view and the message
    // names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
