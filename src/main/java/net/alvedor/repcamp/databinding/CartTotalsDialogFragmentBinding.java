/*
 * Holds direct references to the views of the cart_totals_dialog_fragment layout, so callers can
 * reach them without repeated lookups. inflate builds the view tree from that layout, optionally
 * adds it to a parent, and hands the root to bind. bind looks up each of thirty-three child ids in
 * a fixed order and passes them with the root to the private constructor only when all were found.
 * A missing id ends the lookup at once with a NullPointerException naming that id, so any instance
 * that exists has every field set.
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

import net.alvedor.repcamp.R;

/**
 * Instances come only from bind, since the constructor is private; inflate is a shortcut that
 * creates the view tree first. The object holds nothing but these view references, so keeping it
 * alive keeps the whole view tree reachable.
 */
public final class CartTotalsDialogFragmentBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the view it receives to that class; it stays
   * private and is reached through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field from here down is final and never null: bind checks each lookup before
   * calling the constructor, and no other code can construct this class.
   */
  @NonNull
  public final ConstraintLayout complexVersion;

  @NonNull
  public final ConstraintLayout discountConstraintLayout;

  @NonNull
  public final TextView orderTotalsDiscountLabelV1;

  @NonNull
  public final TextView orderTotalsDiscountLabelV2;

  @NonNull
  public final TextView orderTotalsDiscountSectionTitle;

  @NonNull
  public final TextView orderTotalsDiscountV1;

  @NonNull
  public final TextView orderTotalsDiscountV2;

  @NonNull
  public final TextView orderTotalsHeaderDiscLabelV2;

  @NonNull
  public final TextView orderTotalsHeaderDiscV2;

  @NonNull
  public final TextView orderTotalsSubtotalDiscLabelV1;

  @NonNull
  public final TextView orderTotalsSubtotalDiscLabelV2;

  @NonNull
  public final TextView orderTotalsSubtotalDiscV1;

  @NonNull
  public final TextView orderTotalsSubtotalDiscV2;

  @NonNull
  public final TextView orderTotalsSubtotalLabelV1;

  @NonNull
  public final TextView orderTotalsSubtotalLabelV2;

  @NonNull
  public final TextView orderTotalsSubtotalV1;

  @NonNull
  public final TextView orderTotalsSubtotalV2;

  @NonNull
  public final TextView orderTotalsSubtotalWithLineDiscAndHeaderLabelV2;

  @NonNull
  public final TextView orderTotalsSubtotalWithLineDiscAndHeaderV2;

  @NonNull
  public final TextView orderTotalsSubtotalWithLineDiscSectionAndHeaderTitle;

  @NonNull
  public final TextView orderTotalsTaxesLabelV1;

  /**
   * Unlike its neighbours with Label in the name, this one is bound as a LinearLayout and offers
   * no setText. Changing the view type in the layout means the declared type here, in the
   * constructor and in bind must change too, or the assignment in bind fails with a
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout orderTotalsTaxesLabelV2;

  @NonNull
  public final TextView orderTotalsTaxesSectionTitle;

  @NonNull
  public final TextView orderTotalsTaxesV1;

  @NonNull
  public final TextView orderTotalsTitleV1;

  @NonNull
  public final TextView orderTotalsTitleV2;

  @NonNull
  public final TextView orderTotalsTotalSectionTitle;

  @NonNull
  public final TextView orderTotalsTotalsLabelV1;

  @NonNull
  public final TextView orderTotalsTotalsLabelV2;

  @NonNull
  public final TextView orderTotalsTotalsV1;

  @NonNull
  public final TextView orderTotalsTotalsV2;

  @NonNull
  public final ConstraintLayout simpleVersion;

  @NonNull
  public final ConstraintLayout taxesConstraintLayout;

  /**
   * Only stores the arguments and performs no checks, relying on bind to have rejected nulls. Its
   * parameter order must match the argument list at the end of bind exactly, because many adjacent
   * parameters share the TextView type and a swap would still compile.
   */
  private CartTotalsDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout complexVersion,
      @NonNull ConstraintLayout discountConstraintLayout,
      @NonNull TextView orderTotalsDiscountLabelV1, @NonNull TextView orderTotalsDiscountLabelV2,
      @NonNull TextView orderTotalsDiscountSectionTitle, @NonNull TextView orderTotalsDiscountV1,
      @NonNull TextView orderTotalsDiscountV2, @NonNull TextView orderTotalsHeaderDiscLabelV2,
      @NonNull TextView orderTotalsHeaderDiscV2,
      @NonNull TextView orderTotalsSubtotalDiscLabelV1,
      @NonNull TextView orderTotalsSubtotalDiscLabelV2,
      @NonNull TextView orderTotalsSubtotalDiscV1, @NonNull TextView orderTotalsSubtotalDiscV2,
      @NonNull TextView orderTotalsSubtotalLabelV1, @NonNull TextView orderTotalsSubtotalLabelV2,
      @NonNull TextView orderTotalsSubtotalV1, @NonNull TextView orderTotalsSubtotalV2,
      @NonNull TextView orderTotalsSubtotalWithLineDiscAndHeaderLabelV2,
      @NonNull TextView orderTotalsSubtotalWithLineDiscAndHeaderV2,
      @NonNull TextView orderTotalsSubtotalWithLineDiscSectionAndHeaderTitle,
      @NonNull TextView orderTotalsTaxesLabelV1,
      @NonNull LinearLayout orderTotalsTaxesLabelV2,
      @NonNull TextView orderTotalsTaxesSectionTitle, @NonNull TextView orderTotalsTaxesV1,
      @NonNull TextView orderTotalsTitleV1, @NonNull TextView orderTotalsTitleV2,
      @NonNull TextView orderTotalsTotalSectionTitle, @NonNull TextView orderTotalsTotalsLabelV1,
      @NonNull TextView orderTotalsTotalsLabelV2, @NonNull TextView orderTotalsTotalsV1,
      @NonNull TextView orderTotalsTotalsV2, @NonNull ConstraintLayout simpleVersion,
      @NonNull ConstraintLayout taxesConstraintLayout) {
    this.rootView = rootView;
    this.complexVersion = complexVersion;
    this.discountConstraintLayout = discountConstraintLayout;
    this.orderTotalsDiscountLabelV1 = orderTotalsDiscountLabelV1;
    this.orderTotalsDiscountLabelV2 = orderTotalsDiscountLabelV2;
    this.orderTotalsDiscountSectionTitle = orderTotalsDiscountSectionTitle;
    this.orderTotalsDiscountV1 = orderTotalsDiscountV1;
    this.orderTotalsDiscountV2 = orderTotalsDiscountV2;
    this.orderTotalsHeaderDiscLabelV2 = orderTotalsHeaderDiscLabelV2;
    this.orderTotalsHeaderDiscV2 = orderTotalsHeaderDiscV2;
    this.orderTotalsSubtotalDiscLabelV1 = orderTotalsSubtotalDiscLabelV1;
    this.orderTotalsSubtotalDiscLabelV2 = orderTotalsSubtotalDiscLabelV2;
    this.orderTotalsSubtotalDiscV1 = orderTotalsSubtotalDiscV1;
    this.orderTotalsSubtotalDiscV2 = orderTotalsSubtotalDiscV2;
    this.orderTotalsSubtotalLabelV1 = orderTotalsSubtotalLabelV1;
    this.orderTotalsSubtotalLabelV2 = orderTotalsSubtotalLabelV2;
    this.orderTotalsSubtotalV1 = orderTotalsSubtotalV1;
    this.orderTotalsSubtotalV2 = orderTotalsSubtotalV2;
    this.orderTotalsSubtotalWithLineDiscAndHeaderLabelV2 = orderTotalsSubtotalWithLineDiscAndHeaderLabelV2;
    this.orderTotalsSubtotalWithLineDiscAndHeaderV2 = orderTotalsSubtotalWithLineDiscAndHeaderV2;
    this.orderTotalsSubtotalWithLineDiscSectionAndHeaderTitle = orderTotalsSubtotalWithLineDiscSectionAndHeaderTitle;
    this.orderTotalsTaxesLabelV1 = orderTotalsTaxesLabelV1;
    this.orderTotalsTaxesLabelV2 = orderTotalsTaxesLabelV2;
    this.orderTotalsTaxesSectionTitle = orderTotalsTaxesSectionTitle;
    this.orderTotalsTaxesV1 = orderTotalsTaxesV1;
    this.orderTotalsTitleV1 = orderTotalsTitleV1;
    this.orderTotalsTitleV2 = orderTotalsTitleV2;
    this.orderTotalsTotalSectionTitle = orderTotalsTotalSectionTitle;
    this.orderTotalsTotalsLabelV1 = orderTotalsTotalsLabelV1;
    this.orderTotalsTotalsLabelV2 = orderTotalsTotalsLabelV2;
    this.orderTotalsTotalsV1 = orderTotalsTotalsV1;
    this.orderTotalsTotalsV2 = orderTotalsTotalsV2;
    this.simpleVersion = simpleVersion;
    this.taxesConstraintLayout = taxesConstraintLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CartTotalsDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, otherwise the addView
   * call throws a NullPointerException before bind runs.
   */
  @NonNull
  public static CartTotalsDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent but false lets the inflater build layout parameters suited to that parent
    // without attaching. Attaching is done by hand below, so inflate always returns the layout's
    // own root rather than the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.cart_totals_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing child id throws only after the root has
    // already been added to parent.
    return bind(root);
  }

  @NonNull
  public static CartTotalsDialogFragmentBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed.
    int id;
    // Each failed lookup breaks out of this block, skipping the return, and falls through to the
    // throw after it; the block can never end normally because its last statement is a return.
    missingId: {
      // Lookups run in this fixed order and stop at the first absent id, so only that one is
      // reported even when several are absent. findChildViewById searches below rootView, so an id
      // carried by the root itself would not match.
      id = R.id.complex_version;
      ConstraintLayout complexVersion = ViewBindings.findChildViewById(rootView, id);
      if (complexVersion == null) {
        break missingId;
      }

      id = R.id.discount_constraint_layout;
      ConstraintLayout discountConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (discountConstraintLayout == null) {
        break missingId;
      }

      id = R.id.order_totals_discount_label_v1;
      TextView orderTotalsDiscountLabelV1 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsDiscountLabelV1 == null) {
        break missingId;
      }

      id = R.id.order_totals_discount_label_v2;
      TextView orderTotalsDiscountLabelV2 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsDiscountLabelV2 == null) {
        break missingId;
      }

      id = R.id.order_totals_discount_section_title;
      TextView orderTotalsDiscountSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsDiscountSectionTitle == null) {
        break missingId;
      }

      id = R.id.order_totals_discount_v1;
      TextView orderTotalsDiscountV1 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsDiscountV1 == null) {
        break missingId;
      }

      id = R.id.order_totals_discount_v2;
      TextView orderTotalsDiscountV2 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsDiscountV2 == null) {
        break missingId;
      }

      id = R.id.order_totals_header_disc_label_v2;
      TextView orderTotalsHeaderDiscLabelV2 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsHeaderDiscLabelV2 == null) {
        break missingId;
      }

      id = R.id.order_totals_header_disc_v2;
      TextView orderTotalsHeaderDiscV2 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsHeaderDiscV2 == null) {
        break missingId;
      }

      id = R.id.order_totals_subtotal_disc_label_v1;
      TextView orderTotalsSubtotalDiscLabelV1 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsSubtotalDiscLabelV1 == null) {
        break missingId;
      }

      id = R.id.order_totals_subtotal_disc_label_v2;
      TextView orderTotalsSubtotalDiscLabelV2 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsSubtotalDiscLabelV2 == null) {
        break missingId;
      }

      id = R.id.order_totals_subtotal_disc_v1;
      TextView orderTotalsSubtotalDiscV1 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsSubtotalDiscV1 == null) {
        break missingId;
      }

      id = R.id.order_totals_subtotal_disc_v2;
      TextView orderTotalsSubtotalDiscV2 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsSubtotalDiscV2 == null) {
        break missingId;
      }

      id = R.id.order_totals_subtotal_label_v1;
      TextView orderTotalsSubtotalLabelV1 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsSubtotalLabelV1 == null) {
        break missingId;
      }

      id = R.id.order_totals_subtotal_label_v2;
      TextView orderTotalsSubtotalLabelV2 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsSubtotalLabelV2 == null) {
        break missingId;
      }

      id = R.id.order_totals_subtotal_v1;
      TextView orderTotalsSubtotalV1 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsSubtotalV1 == null) {
        break missingId;
      }

      id = R.id.order_totals_subtotal_v2;
      TextView orderTotalsSubtotalV2 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsSubtotalV2 == null) {
        break missingId;
      }

      id = R.id.order_totals_subtotal_with_line_disc_and_header_label_v2;
      TextView orderTotalsSubtotalWithLineDiscAndHeaderLabelV2 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsSubtotalWithLineDiscAndHeaderLabelV2 == null) {
        break missingId;
      }

      id = R.id.order_totals_subtotal_with_line_disc_and_header_v2;
      TextView orderTotalsSubtotalWithLineDiscAndHeaderV2 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsSubtotalWithLineDiscAndHeaderV2 == null) {
        break missingId;
      }

      id = R.id.order_totals_subtotal_with_line_disc_section_and_header_title;
      TextView orderTotalsSubtotalWithLineDiscSectionAndHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsSubtotalWithLineDiscSectionAndHeaderTitle == null) {
        break missingId;
      }

      id = R.id.order_totals_taxes_label_v1;
      TextView orderTotalsTaxesLabelV1 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsTaxesLabelV1 == null) {
        break missingId;
      }

      // Assigned to LinearLayout, so the view with this id must be a LinearLayout or a subclass;
      // otherwise this line throws ClassCastException instead of reaching the missing-id path.
      id = R.id.order_totals_taxes_label_v2;
      LinearLayout orderTotalsTaxesLabelV2 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsTaxesLabelV2 == null) {
        break missingId;
      }

      id = R.id.order_totals_taxes_section_title;
      TextView orderTotalsTaxesSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsTaxesSectionTitle == null) {
        break missingId;
      }

      id = R.id.order_totals_taxes_v1;
      TextView orderTotalsTaxesV1 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsTaxesV1 == null) {
        break missingId;
      }

      id = R.id.order_totals_title_v1;
      TextView orderTotalsTitleV1 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsTitleV1 == null) {
        break missingId;
      }

      id = R.id.order_totals_title_v2;
      TextView orderTotalsTitleV2 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsTitleV2 == null) {
        break missingId;
      }

      id = R.id.order_totals_total_section_title;
      TextView orderTotalsTotalSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsTotalSectionTitle == null) {
        break missingId;
      }

      id = R.id.order_totals_totals_label_v1;
      TextView orderTotalsTotalsLabelV1 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsTotalsLabelV1 == null) {
        break missingId;
      }

      id = R.id.order_totals_totals_label_v2;
      TextView orderTotalsTotalsLabelV2 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsTotalsLabelV2 == null) {
        break missingId;
      }

      id = R.id.order_totals_totals_v1;
      TextView orderTotalsTotalsV1 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsTotalsV1 == null) {
        break missingId;
      }

      id = R.id.order_totals_totals_v2;
      TextView orderTotalsTotalsV2 = ViewBindings.findChildViewById(rootView, id);
      if (orderTotalsTotalsV2 == null) {
        break missingId;
      }

      // Both this container and complexVersion are required; nothing here chooses between them,
      // and each must be present for binding to succeed.
      id = R.id.simple_version;
      ConstraintLayout simpleVersion = ViewBindings.findChildViewById(rootView, id);
      if (simpleVersion == null) {
        break missingId;
      }

      // Last check; getting past it means all thirty-three views were found.
      id = R.id.taxes_constraint_layout;
      ConstraintLayout taxesConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (taxesConstraintLayout == null) {
        break missingId;
      }

      // The cast runs only after every child is found, so a root of the wrong class surfaces as
      // ClassCastException only when all children are present; a missing child is reported first.
      return new CartTotalsDialogFragmentBinding((ConstraintLayout) rootView, complexVersion,
          discountConstraintLayout, orderTotalsDiscountLabelV1, orderTotalsDiscountLabelV2,
          orderTotalsDiscountSectionTitle, orderTotalsDiscountV1, orderTotalsDiscountV2,
          orderTotalsHeaderDiscLabelV2, orderTotalsHeaderDiscV2, orderTotalsSubtotalDiscLabelV1,
          orderTotalsSubtotalDiscLabelV2, orderTotalsSubtotalDiscV1, orderTotalsSubtotalDiscV2,
          orderTotalsSubtotalLabelV1, orderTotalsSubtotalLabelV2, orderTotalsSubtotalV1,
          orderTotalsSubtotalV2, orderTotalsSubtotalWithLineDiscAndHeaderLabelV2,
          orderTotalsSubtotalWithLineDiscAndHeaderV2,
          orderTotalsSubtotalWithLineDiscSectionAndHeaderTitle, orderTotalsTaxesLabelV1,
          orderTotalsTaxesLabelV2, orderTotalsTaxesSectionTitle, orderTotalsTaxesV1,
          orderTotalsTitleV1, orderTotalsTitleV2, orderTotalsTotalSectionTitle,
          orderTotalsTotalsLabelV1, orderTotalsTotalsLabelV2, orderTotalsTotalsV1,
          orderTotalsTotalsV2, simpleVersion, taxesConstraintLayout);
    }
    // Turns the failed id into its full package:type/entry resource name for the message. For
    // example, if order_totals_title_v2 were absent while the twenty-five ids before it were
    // found, the message names that entry and not any later missing one.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is unchecked, so callers need no try block; a layout that lacks a
    // required id fails here at bind time rather than on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
