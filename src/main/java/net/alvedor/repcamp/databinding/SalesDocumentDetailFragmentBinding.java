/*
 * Binds sales_document_detail_fragment: eleven required views plus an included header, all exposed
 * as typed public fields. inflate delegates to bind, which looks each id up in order. The view
 * with id include2 is wrapped in a SalesDocumentHeaderViewBinding, so header views are reached
 * through include2 rather than directly. The root must be a ConstraintLayout, and any missing
 * required id ends in a NullPointerException naming it.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.clans.fab.FloatingActionMenu;

import net.alvedor.repcamp.R;

public final class SalesDocumentDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView date;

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
   * FloatingActionMenu comes from the com.github.clans.fab library; bind assigns the lookup to
   * this type, so the view with id fab must be one or a ClassCastException follows.
   */
  @NonNull
  public final FloatingActionMenu fab;

  /**
   * Holds the nested binding built in bind, not the View found under id include2; the header
   * layout is reached through this object.
   */
  @NonNull
  public final SalesDocumentHeaderViewBinding include2;

  @NonNull
  public final ListView listView;

  /**
   * A plain View with no narrower type, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView subtotal;

  @NonNull
  public final FrameLayout toolbarLayout;

  private SalesDocumentDetailFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView date, @NonNull TextView emptyButtonTitle, @NonNull ImageView emptyImage,
      @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle,
      @NonNull ConstraintLayout emptyView, @NonNull FloatingActionMenu fab,
      @NonNull SalesDocumentHeaderViewBinding include2, @NonNull ListView listView,
      @NonNull View separator, @NonNull TextView subtotal, @NonNull FrameLayout toolbarLayout) {
    this.rootView = rootView;
    this.date = date;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.fab = fab;
    this.include2 = include2;
    this.listView = listView;
    this.separator = separator;
    this.subtotal = subtotal;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SalesDocumentDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SalesDocumentDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value the layout root, which bind casts to
    // ConstraintLayout; the manual addView needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.sales_document_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SalesDocumentDetailFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On each break, id holds the failed lookup's id. For example, if date through fab are present
    // but include2 is not, the message names include2.
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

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

      id = R.id.fab;
      FloatingActionMenu fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.include2;
      // Looked up as a plain View because here only its presence is checked; it is then handed as
      // a View to the header binding's bind.
      View include2 = ViewBindings.findChildViewById(rootView, id);
      if (include2 == null) {
        break missingId;
      }
      // Called only after the null check, so it receives a non-null view found within this layout;
      // any exception it throws is not caught here and propagates out of this bind.
      SalesDocumentHeaderViewBinding binding_include2 = SalesDocumentHeaderViewBinding.bind(include2);

      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.subtotal;
      TextView subtotal = ViewBindings.findChildViewById(rootView, id);
      if (subtotal == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      FrameLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // The constructor gets binding_include2, not the raw include2 view, which is why the
      // include2 field is typed as the header binding.
      return new SalesDocumentDetailFragmentBinding((ConstraintLayout) rootView, date,
          emptyButtonTitle, emptyImage, emptySubtitle, emptyTitle, emptyView, fab,
          binding_include2, listView, separator, subtotal, toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
