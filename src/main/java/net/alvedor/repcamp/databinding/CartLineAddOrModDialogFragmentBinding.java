/*
 * Holds typed references to the views of the cart_line_add_or_mod_dialog_fragment layout so
 * callers can use them without their own lookups. A caller gets an instance from one of the two
 * inflate methods, which inflate the layout and pass its root to bind. A caller can also call bind
 * directly on a root that was already inflated. bind looks up every required child by resource id
 * in a fixed order, then either passes all of them to the private constructor or throws at the
 * first one that is missing. The instance then only hands out these views; it keeps no other state
 * and changes nothing.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

/**
 * Every field is final and is set once by the constructor. bind builds an instance only after each
 * lookup has returned a view, so a held instance never has a null field. All forty-six public
 * views and the root stay the same for the life of the binding.
 */
public final class CartLineAddOrModDialogFragmentBinding implements ViewBinding {
  /**
   * The inflated layout root itself, exposed only through getRoot. bind casts it to
   * ConstraintLayout instead of looking it up by id like the other views.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton addToCartButt;

  @NonNull
  public final MaterialCardView addToCartButtContainer;

  @NonNull
  public final MaterialCardView clear;

  @NonNull
  public final TextView clearTitle;

  @NonNull
  public final ConstraintLayout constraintLayout4;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final MaterialCardView decimalSeparator;

  @NonNull
  public final TextView decimalSeparatorTitle;

  @NonNull
  public final EditText editText;

  @NonNull
  public final MaterialCardView eight;

  @NonNull
  public final TextView eightTitle;

  @NonNull
  public final TextView finalUnitPrice;

  @NonNull
  public final MaterialCardView five;

  @NonNull
  public final TextView fiveTitle;

  @NonNull
  public final MaterialCardView four;

  @NonNull
  public final TextView fourTitle;

  @NonNull
  public final MaterialCardView header;

  @NonNull
  public final ImageButton keyboardButton;

  @NonNull
  public final MaterialCardView keyboardButtonsContainer;

  @NonNull
  public final TextView moreInfoButton;

  @NonNull
  public final TextView multiplesButton;

  @NonNull
  public final MaterialCardView nine;

  @NonNull
  public final TextView nineTitle;

  @NonNull
  public final MaterialCardView one;

  @NonNull
  public final TextView oneTitle;

  @NonNull
  public final TextView productBonus;

  @NonNull
  public final TextView productCode;

  @NonNull
  public final TextView productDiscount;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final MaterialCardView productImageContainer;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productStock;

  @NonNull
  public final MaterialCardView seven;

  @NonNull
  public final TextView sevenTitle;

  @NonNull
  public final MaterialCardView six;

  @NonNull
  public final TextView sixTitle;

  @NonNull
  public final MaterialCardView three;

  @NonNull
  public final TextView threeTitle;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialCardView two;

  @NonNull
  public final TextView twoTitle;

  @NonNull
  public final TextView unitPrice;

  @NonNull
  public final TextView units;

  @NonNull
  public final TextView volumeDiscountButton;

  @NonNull
  public final MaterialCardView zero;

  @NonNull
  public final TextView zeroTitle;

  /**
   * Private, so every instance comes from bind, which has already rejected null for each argument.
   * Parameters follow the field order and bind passes them in that same order. Adding a view means
   * changing the field, parameter, assignment and call together.
   */
  private CartLineAddOrModDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton addToCartButt, @NonNull MaterialCardView addToCartButtContainer,
      @NonNull MaterialCardView clear, @NonNull TextView clearTitle,
      @NonNull ConstraintLayout constraintLayout4, @NonNull ConstraintLayout container,
      @NonNull MaterialCardView decimalSeparator, @NonNull TextView decimalSeparatorTitle,
      @NonNull EditText editText, @NonNull MaterialCardView eight, @NonNull TextView eightTitle,
      @NonNull TextView finalUnitPrice, @NonNull MaterialCardView five, @NonNull TextView fiveTitle,
      @NonNull MaterialCardView four, @NonNull TextView fourTitle,
      @NonNull MaterialCardView header, @NonNull ImageButton keyboardButton,
      @NonNull MaterialCardView keyboardButtonsContainer, @NonNull TextView moreInfoButton,
      @NonNull TextView multiplesButton, @NonNull MaterialCardView nine,
      @NonNull TextView nineTitle, @NonNull MaterialCardView one, @NonNull TextView oneTitle,
      @NonNull TextView productBonus, @NonNull TextView productCode,
      @NonNull TextView productDiscount, @NonNull ImageView productImage,
      @NonNull MaterialCardView productImageContainer, @NonNull TextView productName,
      @NonNull TextView productStock, @NonNull MaterialCardView seven,
      @NonNull TextView sevenTitle, @NonNull MaterialCardView six, @NonNull TextView sixTitle,
      @NonNull MaterialCardView three, @NonNull TextView threeTitle,
      @NonNull MaterialToolbar toolbar, @NonNull MaterialCardView two, @NonNull TextView twoTitle,
      @NonNull TextView unitPrice, @NonNull TextView units,
      @NonNull TextView volumeDiscountButton, @NonNull MaterialCardView zero,
      @NonNull TextView zeroTitle) {
    this.rootView = rootView;
    this.addToCartButt = addToCartButt;
    this.addToCartButtContainer = addToCartButtContainer;
    this.clear = clear;
    this.clearTitle = clearTitle;
    this.constraintLayout4 = constraintLayout4;
    this.container = container;
    this.decimalSeparator = decimalSeparator;
    this.decimalSeparatorTitle = decimalSeparatorTitle;
    this.editText = editText;
    this.eight = eight;
    this.eightTitle = eightTitle;
    this.finalUnitPrice = finalUnitPrice;
    this.five = five;
    this.fiveTitle = fiveTitle;
    this.four = four;
    this.fourTitle = fourTitle;
    this.header = header;
    this.keyboardButton = keyboardButton;
    this.keyboardButtonsContainer = keyboardButtonsContainer;
    this.moreInfoButton = moreInfoButton;
    this.multiplesButton = multiplesButton;
    this.nine = nine;
    this.nineTitle = nineTitle;
    this.one = one;
    this.oneTitle = oneTitle;
    this.productBonus = productBonus;
    this.productCode = productCode;
    this.productDiscount = productDiscount;
    this.productImage = productImage;
    this.productImageContainer = productImageContainer;
    this.productName = productName;
    this.productStock = productStock;
    this.seven = seven;
    this.sevenTitle = sevenTitle;
    this.six = six;
    this.sixTitle = sixTitle;
    this.three = three;
    this.threeTitle = threeTitle;
    this.toolbar = toolbar;
    this.two = two;
    this.twoTitle = twoTitle;
    this.unitPrice = unitPrice;
    this.units = units;
    this.volumeDiscountButton = volumeDiscountButton;
    this.zero = zero;
    this.zeroTitle = zeroTitle;
  }

  /**
   * Returns the same view that bind received, typed as the ConstraintLayout it was cast to.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's own layout_* attributes are not turned into
   * LayoutParams and nothing is attached. The caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static CartLineAddOrModDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartLineAddOrModDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true, because LayoutInflater
    // would otherwise return the parent instead of the layout root, and bind needs the root.
    // Passing parent still lets the root's layout attributes become LayoutParams suited to that
    // parent.
    View root = inflater.inflate(R.layout.cart_line_add_or_mod_dialog_fragment, parent, false);
    // Attaching by hand keeps the returned view the layout root. parent must be non-null whenever
    // attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing required view shows up here as the NullPointerException from bind, thrown after
    // the root may already have been added to parent.
    return bind(root);
  }

  /**
   * Works on any view inflated from this layout, not only on ones made by inflate. The first
   * lookup that yields null leaves the labeled block and the method throws, so each call reports
   * at most one missing id even when several are absent.
   */
  @NonNull
  public static CartLineAddOrModDialogFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is written just before each lookup and read only after a break leaves the block, so at
    // that point it holds the id whose lookup failed. When all lookups succeed, the return inside
    // the block skips the throw.
    missingId: {
      id = R.id.add_to_cart_butt;
      // findChildViewById returns null instead of throwing when no view under the root has this
      // id, so the null checks are the path for missing views. If a view has the id but is of
      // another class, the assignment fails with ClassCastException instead.
      ImageButton addToCartButt = ViewBindings.findChildViewById(rootView, id);
      if (addToCartButt == null) {
        // Leaves the block with id still equal to R.id.add_to_cart_butt, so the exception message
        // names this view.
        break missingId;
      }

      id = R.id.add_to_cart_butt_container;
      MaterialCardView addToCartButtContainer = ViewBindings.findChildViewById(rootView, id);
      if (addToCartButtContainer == null) {
        break missingId;
      }

      id = R.id.clear;
      MaterialCardView clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        // Example: the layout has both add-to-cart views but no clear card. Execution breaks here
        // with id = R.id.clear, the exception names that id, and the views after it are never
        // looked up.
        break missingId;
      }

      id = R.id.clear_title;
      TextView clearTitle = ViewBindings.findChildViewById(rootView, id);
      if (clearTitle == null) {
        break missingId;
      }

      id = R.id.constraintLayout4;
      ConstraintLayout constraintLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout4 == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.decimal_separator;
      MaterialCardView decimalSeparator = ViewBindings.findChildViewById(rootView, id);
      if (decimalSeparator == null) {
        break missingId;
      }

      id = R.id.decimal_separator_title;
      TextView decimalSeparatorTitle = ViewBindings.findChildViewById(rootView, id);
      if (decimalSeparatorTitle == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.eight;
      MaterialCardView eight = ViewBindings.findChildViewById(rootView, id);
      if (eight == null) {
        break missingId;
      }

      id = R.id.eight_title;
      TextView eightTitle = ViewBindings.findChildViewById(rootView, id);
      if (eightTitle == null) {
        break missingId;
      }

      id = R.id.final_unit_price;
      TextView finalUnitPrice = ViewBindings.findChildViewById(rootView, id);
      if (finalUnitPrice == null) {
        break missingId;
      }

      id = R.id.five;
      MaterialCardView five = ViewBindings.findChildViewById(rootView, id);
      if (five == null) {
        break missingId;
      }

      id = R.id.five_title;
      TextView fiveTitle = ViewBindings.findChildViewById(rootView, id);
      if (fiveTitle == null) {
        break missingId;
      }

      id = R.id.four;
      MaterialCardView four = ViewBindings.findChildViewById(rootView, id);
      if (four == null) {
        break missingId;
      }

      id = R.id.four_title;
      TextView fourTitle = ViewBindings.findChildViewById(rootView, id);
      if (fourTitle == null) {
        break missingId;
      }

      id = R.id.header;
      MaterialCardView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.keyboard_button;
      ImageButton keyboardButton = ViewBindings.findChildViewById(rootView, id);
      if (keyboardButton == null) {
        break missingId;
      }

      id = R.id.keyboard_buttons_container;
      MaterialCardView keyboardButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (keyboardButtonsContainer == null) {
        break missingId;
      }

      id = R.id.more_info_button;
      TextView moreInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (moreInfoButton == null) {
        break missingId;
      }

      id = R.id.multiples_button;
      TextView multiplesButton = ViewBindings.findChildViewById(rootView, id);
      if (multiplesButton == null) {
        break missingId;
      }

      id = R.id.nine;
      MaterialCardView nine = ViewBindings.findChildViewById(rootView, id);
      if (nine == null) {
        break missingId;
      }

      id = R.id.nine_title;
      TextView nineTitle = ViewBindings.findChildViewById(rootView, id);
      if (nineTitle == null) {
        break missingId;
      }

      id = R.id.one;
      MaterialCardView one = ViewBindings.findChildViewById(rootView, id);
      if (one == null) {
        break missingId;
      }

      id = R.id.one_title;
      TextView oneTitle = ViewBindings.findChildViewById(rootView, id);
      if (oneTitle == null) {
        break missingId;
      }

      id = R.id.product_bonus;
      TextView productBonus = ViewBindings.findChildViewById(rootView, id);
      if (productBonus == null) {
        break missingId;
      }

      id = R.id.product_code;
      TextView productCode = ViewBindings.findChildViewById(rootView, id);
      if (productCode == null) {
        break missingId;
      }

      id = R.id.product_discount;
      TextView productDiscount = ViewBindings.findChildViewById(rootView, id);
      if (productDiscount == null) {
        break missingId;
      }

      id = R.id.product_image;
      ImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.product_image_container;
      MaterialCardView productImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (productImageContainer == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.product_stock;
      TextView productStock = ViewBindings.findChildViewById(rootView, id);
      if (productStock == null) {
        break missingId;
      }

      id = R.id.seven;
      MaterialCardView seven = ViewBindings.findChildViewById(rootView, id);
      if (seven == null) {
        break missingId;
      }

      id = R.id.seven_title;
      TextView sevenTitle = ViewBindings.findChildViewById(rootView, id);
      if (sevenTitle == null) {
        break missingId;
      }

      id = R.id.six;
      MaterialCardView six = ViewBindings.findChildViewById(rootView, id);
      if (six == null) {
        break missingId;
      }

      id = R.id.six_title;
      TextView sixTitle = ViewBindings.findChildViewById(rootView, id);
      if (sixTitle == null) {
        break missingId;
      }

      id = R.id.three;
      MaterialCardView three = ViewBindings.findChildViewById(rootView, id);
      if (three == null) {
        break missingId;
      }

      id = R.id.three_title;
      TextView threeTitle = ViewBindings.findChildViewById(rootView, id);
      if (threeTitle == null) {
        break missingId;
      }

      // The view with this id must actually be a MaterialToolbar. A plain Toolbar would fail the
      // cast at this assignment.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.two;
      MaterialCardView two = ViewBindings.findChildViewById(rootView, id);
      if (two == null) {
        break missingId;
      }

      id = R.id.two_title;
      TextView twoTitle = ViewBindings.findChildViewById(rootView, id);
      if (twoTitle == null) {
        break missingId;
      }

      id = R.id.unit_price;
      TextView unitPrice = ViewBindings.findChildViewById(rootView, id);
      if (unitPrice == null) {
        break missingId;
      }

      id = R.id.units;
      TextView units = ViewBindings.findChildViewById(rootView, id);
      if (units == null) {
        break missingId;
      }

      id = R.id.volume_discount_button;
      TextView volumeDiscountButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeDiscountButton == null) {
        break missingId;
      }

      id = R.id.zero;
      MaterialCardView zero = ViewBindings.findChildViewById(rootView, id);
      if (zero == null) {
        break missingId;
      }

      id = R.id.zero_title;
      TextView zeroTitle = ViewBindings.findChildViewById(rootView, id);
      if (zeroTitle == null) {
        break missingId;
      }

      // Reached only when all forty-six lookups returned views. The cast also needs the root
      // itself to be a ConstraintLayout; any other root class throws ClassCastException here even
      // though every child was found.
      return new CartLineAddOrModDialogFragmentBinding((ConstraintLayout) rootView, addToCartButt,
          addToCartButtContainer, clear, clearTitle, constraintLayout4, container,
          decimalSeparator, decimalSeparatorTitle, editText, eight, eightTitle, finalUnitPrice,
          five, fiveTitle, four, fourTitle, header, keyboardButton, keyboardButtonsContainer,
          moreInfoButton, multiplesButton, nine, nineTitle, one, oneTitle, productBonus, productCode,
          productDiscount, productImage, productImageContainer, productName, productStock, seven,
          sevenTitle, six, sixTitle, three, threeTitle, toolbar, two, twoTitle, unitPrice, units,
          volumeDiscountButton, zero, zeroTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so for the example
    // above the message ends in id/clear instead of showing a bare number. It throws
    // Resources.NotFoundException itself for an id the root's resources do not contain.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the @NonNull return type true. A caller that may pass a root from a different
    // layout must be ready to catch this.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
