/*
 * Binds the twenty child views of the section_pastilla_main_section_actions layout to typed, final
 * fields so callers can use them without their own lookups. Either inflate overload builds the
 * view tree and passes it to bind, or a caller passes an already inflated tree straight to bind.
 * bind looks up each required id in a fixed order and stops at the first one that is absent,
 * throwing with that id's resource name. Otherwise it builds the holder through the private
 * constructor, and getRoot returns the ConstraintLayout under which all lookups were made.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class SectionPastillaMainSectionActionsBinding implements ViewBinding {
  /**
   * Root of the inflated layout, exposed only through getRoot; bind casts it to ConstraintLayout,
   * so the layout's root element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The twenty public views form four groups, first through fourth. Each group has a FrameLayout
   * button, its ImageView, a MaterialCardView, a ConstraintLayout container and a TextView, all
   * set once in the constructor.
   */
  @NonNull
  public final FrameLayout firstButton;

  @NonNull
  public final ImageView firstButtonImg;

  @NonNull
  public final MaterialCardView firstCard;

  @NonNull
  public final ConstraintLayout firstContainer;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final FrameLayout fourthButton;

  @NonNull
  public final ImageView fourthButtonImg;

  @NonNull
  public final MaterialCardView fourthCard;

  @NonNull
  public final ConstraintLayout fourthContainer;

  @NonNull
  public final TextView fourthText;

  @NonNull
  public final FrameLayout secondButton;

  @NonNull
  public final ImageView secondButtonImg;

  @NonNull
  public final MaterialCardView secondCard;

  @NonNull
  public final ConstraintLayout secondContainer;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final FrameLayout thirdButton;

  @NonNull
  public final ImageView thirdButtonImg;

  @NonNull
  public final MaterialCardView thirdCard;

  @NonNull
  public final ConstraintLayout thirdContainer;

  @NonNull
  public final TextView thirdText;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private SectionPastillaMainSectionActionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout firstButton, @NonNull ImageView firstButtonImg,
      @NonNull MaterialCardView firstCard, @NonNull ConstraintLayout firstContainer,
      @NonNull TextView firstText, @NonNull FrameLayout fourthButton,
      @NonNull ImageView fourthButtonImg, @NonNull MaterialCardView fourthCard,
      @NonNull ConstraintLayout fourthContainer, @NonNull TextView fourthText,
      @NonNull FrameLayout secondButton, @NonNull ImageView secondButtonImg,
      @NonNull MaterialCardView secondCard, @NonNull ConstraintLayout secondContainer,
      @NonNull TextView secondText, @NonNull FrameLayout thirdButton,
      @NonNull ImageView thirdButtonImg, @NonNull MaterialCardView thirdCard,
      @NonNull ConstraintLayout thirdContainer, @NonNull TextView thirdText) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.firstButtonImg = firstButtonImg;
    this.firstCard = firstCard;
    this.firstContainer = firstContainer;
    this.firstText = firstText;
    this.fourthButton = fourthButton;
    this.fourthButtonImg = fourthButtonImg;
    this.fourthCard = fourthCard;
    this.fourthContainer = fourthContainer;
    this.fourthText = fourthText;
    this.secondButton = secondButton;
    this.secondButtonImg = secondButtonImg;
    this.secondCard = secondCard;
    this.secondContainer = secondContainer;
    this.secondText = secondText;
    this.thirdButton = thirdButton;
    this.thirdButtonImg = thirdButtonImg;
    this.thirdCard = thirdCard;
    this.thirdContainer = thirdContainer;
    this.thirdText = thirdText;
  }

  /**
   * Returns the same root object on every call; it is attached to a container only if inflate was
   * asked to do so.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static SectionPastillaMainSectionActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent as true requires a non-null parent, because parent.addView is then
   * called on it.
   */
  @NonNull
  public static SectionPastillaMainSectionActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes attachToRoot false, even when a parent is given. The parent still supplies the
    // root's layout params, and LayoutInflater returns the layout's own root rather than the
    // parent, which is what bind needs.
    View root = inflater.inflate(R.layout.section_pastilla_main_section_actions, parent, false);
    // Attaching after inflation keeps the binding rooted at the layout itself; addView keeps the
    // layout params already set from parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException if a required id is absent, and ClassCastException if rootView is
   * not a ConstraintLayout.
   */
  @NonNull
  public static SectionPastillaMainSectionActionsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    // id is assigned before each lookup, so after a break it holds the id that failed; the labeled
    // block gives all twenty checks a single exit path.
    missingId: {
      id = R.id.first_button;
      FrameLayout firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.first_button_img;
      ImageView firstButtonImg = ViewBindings.findChildViewById(rootView, id);
      if (firstButtonImg == null) {
        break missingId;
      }

      id = R.id.first_card;
      MaterialCardView firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = R.id.first_container;
      ConstraintLayout firstContainer = ViewBindings.findChildViewById(rootView, id);
      if (firstContainer == null) {
        break missingId;
      }

      id = R.id.first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      // Lookups follow the fields' alphabetical order, so fourth comes before second and third.
      // When several views are missing, only the first in this order is reported: with second_card
      // and third_text both absent, the message names second_card.
      id = R.id.fourth_button;
      FrameLayout fourthButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      id = R.id.fourth_button_img;
      ImageView fourthButtonImg = ViewBindings.findChildViewById(rootView, id);
      if (fourthButtonImg == null) {
        break missingId;
      }

      id = R.id.fourth_card;
      MaterialCardView fourthCard = ViewBindings.findChildViewById(rootView, id);
      if (fourthCard == null) {
        break missingId;
      }

      id = R.id.fourth_container;
      ConstraintLayout fourthContainer = ViewBindings.findChildViewById(rootView, id);
      if (fourthContainer == null) {
        break missingId;
      }

      id = R.id.fourth_text;
      TextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      id = R.id.second_button;
      FrameLayout secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.second_button_img;
      ImageView secondButtonImg = ViewBindings.findChildViewById(rootView, id);
      if (secondButtonImg == null) {
        break missingId;
      }

      id = R.id.second_card;
      MaterialCardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      id = R.id.second_container;
      ConstraintLayout secondContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondContainer == null) {
        break missingId;
      }

      id = R.id.second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.third_button;
      FrameLayout thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.third_button_img;
      ImageView thirdButtonImg = ViewBindings.findChildViewById(rootView, id);
      if (thirdButtonImg == null) {
        break missingId;
      }

      id = R.id.third_card;
      MaterialCardView thirdCard = ViewBindings.findChildViewById(rootView, id);
      if (thirdCard == null) {
        break missingId;
      }

      id = R.id.third_container;
      ConstraintLayout thirdContainer = ViewBindings.findChildViewById(rootView, id);
      if (thirdContainer == null) {
        break missingId;
      }

      id = R.id.third_text;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded. The cast is the last check made and fails
      // for any other root type.
      return new SectionPastillaMainSectionActionsBinding((ConstraintLayout) rootView, firstButton,
          firstButtonImg, firstCard, firstContainer, firstText, fourthButton, fourthButtonImg,
          fourthCard, fourthContainer, fourthText, secondButton, secondButtonImg, secondCard,
          secondContainer, secondText, thirdButton, thirdButtonImg, thirdCard, thirdContainer,
          thirdText);
    }
    // getResourceName yields the full package:type/entry form, so the message pins down exactly
    // which id was missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never get a partly
    // bound holder.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
