/*
 * Holds typed references to the views of the cart_line_price_list_detail_fragment layout: a
 * toolbar plus six label/value rows for bonus, three discounts, price and price factor. Callers
 * get an instance from inflate, which inflates the layout and passes its root to bind, or they
 * call bind directly on a root that is already inflated. bind looks up all nineteen child views by
 * id. It then either builds the holder or throws, naming the first id it could not find. Once
 * built, every field is final and non-null, so fragment code can write to these views without null
 * checks.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import net.alvedor.repcamp.R;

/**
 * Immutable holder; the constructor is private, so the static inflate and bind methods are the
 * only way to get an instance.
 */
public final class CartLinePriceListDetailFragmentBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the given root to
   * ConstraintLayout, so the layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Fields come in groups of three per row: a value TextView, a LinearLayout container and a label
   * TextView, as with bonus, bonusContainer and bonusLabel; the same pattern repeats for disc1 to
   * disc3, price and priceFactor.
   */
  @NonNull
  public final TextView bonus;

  @NonNull
  public final LinearLayout bonusContainer;

  @NonNull
  public final TextView bonusLabel;

  @NonNull
  public final TextView disc1;

  @NonNull
  public final LinearLayout disc1Container;

  @NonNull
  public final TextView disc1Label;

  @NonNull
  public final TextView disc2;

  @NonNull
  public final LinearLayout disc2Container;

  @NonNull
  public final TextView disc2Label;

  @NonNull
  public final TextView disc3;

  @NonNull
  public final LinearLayout disc3Container;

  @NonNull
  public final TextView disc3Label;

  @NonNull
  public final TextView price;

  @NonNull
  public final LinearLayout priceContainer;

  @NonNull
  public final TextView priceFactor;

  @NonNull
  public final LinearLayout priceFactorContainer;

  @NonNull
  public final TextView priceFactorLabel;

  @NonNull
  public final TextView priceLabel;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument is null; the
   * arguments follow the same order as the fields.
   */
  private CartLinePriceListDetailFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bonus, @NonNull LinearLayout bonusContainer, @NonNull TextView bonusLabel,
      @NonNull TextView disc1, @NonNull LinearLayout disc1Container, @NonNull TextView disc1Label,
      @NonNull TextView disc2, @NonNull LinearLayout disc2Container, @NonNull TextView disc2Label,
      @NonNull TextView disc3, @NonNull LinearLayout disc3Container, @NonNull TextView disc3Label,
      @NonNull TextView price, @NonNull LinearLayout priceContainer, @NonNull TextView priceFactor,
      @NonNull LinearLayout priceFactorContainer, @NonNull TextView priceFactorLabel,
      @NonNull TextView priceLabel, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.bonus = bonus;
    this.bonusContainer = bonusContainer;
    this.bonusLabel = bonusLabel;
    this.disc1 = disc1;
    this.disc1Container = disc1Container;
    this.disc1Label = disc1Label;
    this.disc2 = disc2;
    this.disc2Container = disc2Container;
    this.disc2Label = disc2Label;
    this.disc3 = disc3;
    this.disc3Container = disc3Container;
    this.disc3Label = disc3Label;
    this.price = price;
    this.priceContainer = priceContainer;
    this.priceFactor = priceFactor;
    this.priceFactorContainer = priceFactorContainer;
    this.priceFactorLabel = priceFactorLabel;
    this.priceLabel = priceLabel;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Form with no parent, so the root gets no layout params from a parent and is not attached
   * anywhere.
   */
  @NonNull
  public static CartLinePriceListDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartLinePriceListDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent still supplies layout params for the root, and inflate
    // returns the layout's own root rather than parent; that root is what bind must receive.
    View root = inflater.inflate(R.layout.cart_line_price_list_detail_fragment, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view already inflated from this layout; each found view goes into a typed local,
   * so the view declared for that id must be of that type.
   */
  @NonNull
  public static CartLinePriceListDetailFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below and skips the
    // constructor call; id then holds the id of the last lookup tried, which is the missing one.
    missingId: {
      // Assigning id before each lookup is what makes the error name the right view; a new lookup
      // added without this step would be reported under the previous id.
      id = R.id.bonus;
      TextView bonus = ViewBindings.findChildViewById(rootView, id);
      if (bonus == null) {
        break missingId;
      }

      id = R.id.bonus_container;
      LinearLayout bonusContainer = ViewBindings.findChildViewById(rootView, id);
      if (bonusContainer == null) {
        break missingId;
      }

      id = R.id.bonus_label;
      TextView bonusLabel = ViewBindings.findChildViewById(rootView, id);
      if (bonusLabel == null) {
        break missingId;
      }

      id = R.id.disc_1;
      TextView disc1 = ViewBindings.findChildViewById(rootView, id);
      if (disc1 == null) {
        break missingId;
      }

      id = R.id.disc_1_container;
      LinearLayout disc1Container = ViewBindings.findChildViewById(rootView, id);
      if (disc1Container == null) {
        break missingId;
      }

      id = R.id.disc_1_label;
      TextView disc1Label = ViewBindings.findChildViewById(rootView, id);
      if (disc1Label == null) {
        break missingId;
      }

      id = R.id.disc_2;
      TextView disc2 = ViewBindings.findChildViewById(rootView, id);
      if (disc2 == null) {
        break missingId;
      }

      id = R.id.disc_2_container;
      LinearLayout disc2Container = ViewBindings.findChildViewById(rootView, id);
      if (disc2Container == null) {
        break missingId;
      }

      id = R.id.disc_2_label;
      TextView disc2Label = ViewBindings.findChildViewById(rootView, id);
      if (disc2Label == null) {
        break missingId;
      }

      id = R.id.disc_3;
      TextView disc3 = ViewBindings.findChildViewById(rootView, id);
      if (disc3 == null) {
        break missingId;
      }

      id = R.id.disc_3_container;
      LinearLayout disc3Container = ViewBindings.findChildViewById(rootView, id);
      if (disc3Container == null) {
        break missingId;
      }

      id = R.id.disc_3_label;
      TextView disc3Label = ViewBindings.findChildViewById(rootView, id);
      if (disc3Label == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.price_container;
      LinearLayout priceContainer = ViewBindings.findChildViewById(rootView, id);
      if (priceContainer == null) {
        break missingId;
      }

      id = R.id.price_factor;
      TextView priceFactor = ViewBindings.findChildViewById(rootView, id);
      if (priceFactor == null) {
        break missingId;
      }

      id = R.id.price_factor_container;
      LinearLayout priceFactorContainer = ViewBindings.findChildViewById(rootView, id);
      if (priceFactorContainer == null) {
        break missingId;
      }

      id = R.id.price_factor_label;
      TextView priceFactorLabel = ViewBindings.findChildViewById(rootView, id);
      if (priceFactorLabel == null) {
        break missingId;
      }

      id = R.id.price_label;
      TextView priceLabel = ViewBindings.findChildViewById(rootView, id);
      if (priceLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups found their view.
      return new CartLinePriceListDetailFragmentBinding((ConstraintLayout) rootView, bonus,
          bonusContainer, bonusLabel, disc1, disc1Container, disc1Label, disc2, disc2Container,
          disc2Label, disc3, disc3Container, disc3Label, price, priceContainer, priceFactor,
          priceFactorContainer, priceFactorLabel, priceLabel, toolbar);
    }
    // getResourceName returns the full name, e.g. net.alvedor.repcamp:id/disc_2 when the disc_2
    // lookup failed, and that name becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null; a missing view always ends in this NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
