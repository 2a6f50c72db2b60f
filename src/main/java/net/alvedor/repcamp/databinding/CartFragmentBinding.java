/*
 * Gives typed access to the cart_fragment layout, a ConstraintLayout root holding fourteen
 * required views. These are empty-state texts, image and container; a FloatingActionMenu; notes
 * and review_and_close buttons; a TabLayout and a ViewPager; a MaterialCardView with id
 * toolbar_layout; and the totals text, label and container. inflate inflates the layout
 * unattached, optionally adds it to the parent and calls bind. bind resolves every view in turn
 * and constructs the binding only once all fourteen are found, so no public field is ever null;
 * the first one absent makes it throw.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import net.alvedor.repcamp.R;

public final class CartFragmentBinding implements ViewBinding {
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

  @NonNull
  public final FloatingActionMenu fab;

  @NonNull
  public final Button notes;

  @NonNull
  public final TabLayout pagerBody;

  @NonNull
  public final Button reviewAndClose;

  @NonNull
  public final MaterialCardView toolbarLayout;

  @NonNull
  public final TextView totals;

  @NonNull
  public final ConstraintLayout totalsContainer;

  @NonNull
  public final TextView totalsLabel;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private: only bind calls this, after every argument has been checked for null.
   */
  private CartFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyButtonTitle, @NonNull ImageView emptyImage,
      @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle,
      @NonNull ConstraintLayout emptyView, @NonNull FloatingActionMenu fab, @NonNull Button notes,
      @NonNull TabLayout pagerBody, @NonNull Button reviewAndClose,
      @NonNull MaterialCardView toolbarLayout, @NonNull TextView totals,
      @NonNull ConstraintLayout totalsContainer, @NonNull TextView totalsLabel,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.fab = fab;
    this.notes = notes;
    this.pagerBody = pagerBody;
    this.reviewAndClose = reviewAndClose;
    this.toolbarLayout = toolbarLayout;
    this.totals = totals;
    this.totalsContainer = totalsContainer;
    this.totalsLabel = totalsLabel;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CartFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the cart root itself comes back for bind to cast; the parent
    // only lends layout params.
    View root = inflater.inflate(R.layout.cart_fragment, parent, false);
    // A true attachToParent with a null parent throws from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CartFragmentBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id and report it.
    int id;
    missingId: {
      // Fourteen lookups follow in alphabetical field order, each first storing its id, so a break
      // leaves id on the first view not found. If both notes and totals are absent, the message
      // names notes.
      id = R.id.empty_button_title;
      // Returns null rather than throwing when no descendant has the id; the check below turns
      // that into a break.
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

      id = R.id.notes;
      Button notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.pager_body;
      TabLayout pagerBody = ViewBindings.findChildViewById(rootView, id);
      if (pagerBody == null) {
        break missingId;
      }

      id = R.id.review_and_close;
      Button reviewAndClose = ViewBindings.findChildViewById(rootView, id);
      if (reviewAndClose == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      MaterialCardView toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      id = R.id.totals;
      TextView totals = ViewBindings.findChildViewById(rootView, id);
      if (totals == null) {
        break missingId;
      }

      id = R.id.totals_container;
      ConstraintLayout totalsContainer = ViewBindings.findChildViewById(rootView, id);
      if (totalsContainer == null) {
        break missingId;
      }

      id = R.id.totals_label;
      TextView totalsLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalsLabel == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; another type throws ClassCastException. Arguments
      // must follow the constructor's parameter order. Several share a type (TextView,
      // ConstraintLayout, Button), so a swap would still compile but bind the wrong views.
      return new CartFragmentBinding((ConstraintLayout) rootView, emptyButtonTitle, emptyImage,
          emptySubtitle, emptyTitle, emptyView, fab, notes, pagerBody, reviewAndClose,
          toolbarLayout, totals, totalsContainer, totalsLabel, viewPager);
    }
    // getResourceName throws Resources.NotFoundException for an unknown id. Otherwise the message
    // names e.g. "net.alvedor.repcamp:id/view_pager".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
