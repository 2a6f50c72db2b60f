/*
 * Binds cart_lines_fragment. It holds a RecyclerView of order lines, an included header bound
 * through CartLinesHeaderViewBinding, and an empty-state group: a ConstraintLayout plus an image,
 * a title, a subtitle and a button title. inflate hands the inflated root to bind, which looks up
 * the seven views in field order. If one is missing, bind throws a NullPointerException naming the
 * first missing id. Every field is non-null once the binding is built; this class does not decide
 * whether the list or the empty group is shown.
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

public final class CartLinesFragmentBinding implements ViewBinding {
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

  /**
   * emptyView and the empty-state views emptyImage, emptyTitle, emptySubtitle and emptyButtonTitle
   * are separate fields, each checked by its own id in bind, so every one of them must exist in
   * the layout.
   */
  @NonNull
  public final ConstraintLayout emptyView;

  /**
   * Nested binding for the included header; through it, callers reach orderTotalsTotalsV1 and the
   * disc, price and units views, which can be null.
   */
  @NonNull
  public final CartLinesHeaderViewBinding listHeader;

  @NonNull
  public final RecyclerView orderLinesList;

  /**
   * Called only from bind after all lookups, including the nested header bind, have succeeded.
   */
  private CartLinesFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyButtonTitle, @NonNull ImageView emptyImage,
      @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle,
      @NonNull ConstraintLayout emptyView, @NonNull CartLinesHeaderViewBinding listHeader,
      @NonNull RecyclerView orderLinesList) {
    this.rootView = rootView;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.listHeader = listHeader;
    this.orderLinesList = orderLinesList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CartLinesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartLinesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the layout root, which bind casts to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.cart_lines_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CartLinesFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its resource name.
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

      id = R.id.list_header;
      // The include is checked here as a plain View before CartLinesHeaderViewBinding.bind runs.
      View listHeader = ViewBindings.findChildViewById(rootView, id);
      if (listHeader == null) {
        break missingId;
      }
      // That bind requires order_totals_totals_v1 under the header and casts the header root to
      // LinearLayout; a miss there throws from inside this call with that id instead of
      // list_header.
      CartLinesHeaderViewBinding binding_listHeader = CartLinesHeaderViewBinding.bind(listHeader);

      // id is reassigned before this lookup, so a missing list is not reported under list_header.
      id = R.id.order_lines_list;
      RecyclerView orderLinesList = ViewBindings.findChildViewById(rootView, id);
      if (orderLinesList == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout; the cast throws otherwise.
      return new CartLinesFragmentBinding((ConstraintLayout) rootView, emptyButtonTitle, emptyImage,
          emptySubtitle, emptyTitle, emptyView, binding_listHeader, orderLinesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
