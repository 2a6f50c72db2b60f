/*
 * Binds the sixteen child views of the section_pastilla_main_section layout to typed, final
 * fields. inflate builds the tree and hands it to bind; bind can also take a tree inflated
 * elsewhere. bind checks each required id in alphabetical field order and throws on the first one
 * missing. Otherwise the private constructor stores every view, and getRoot returns the
 * ConstraintLayout root.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

public final class SectionPastillaMainSectionBinding implements ViewBinding {
  /**
   * Root of the layout, reachable only via getRoot; the cast in bind means the layout's root must
   * be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * firstButton and secondButton are typed as TextView here, so text can be set on them without a
   * cast.
   */
  @NonNull
  public final TextView firstButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView secondButton;

  @NonNull
  public final ImageView smallLittleIcon;

  /**
   * status, statusContainer, statusIcon and statusView are four separate required views; the
   * FrameLayout and LinearLayout are found by id like any leaf view.
   */
  @NonNull
  public final TextView status;

  @NonNull
  public final FrameLayout statusContainer;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final LinearLayout statusView;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView subtitleLabel;

  /**
   * title, subtitle, upRight and topUpRight each have a matching Label TextView, and both views of
   * every pair must be present for bind to succeed.
   */
  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final TextView topUpRight;

  @NonNull
  public final TextView topUpRightLabel;

  @NonNull
  public final TextView upRight;

  @NonNull
  public final TextView upRightLabel;

  /**
   * Private; only bind calls it, after all sixteen lookups have returned non-null views.
   */
  private SectionPastillaMainSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView firstButton, @NonNull ImageView icon, @NonNull TextView secondButton,
      @NonNull ImageView smallLittleIcon, @NonNull TextView status,
      @NonNull FrameLayout statusContainer, @NonNull ImageView statusIcon,
      @NonNull LinearLayout statusView, @NonNull TextView subtitle, @NonNull TextView subtitleLabel,
      @NonNull TextView title, @NonNull TextView titleLabel, @NonNull TextView topUpRight,
      @NonNull TextView topUpRightLabel, @NonNull TextView upRight, @NonNull TextView upRightLabel) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.icon = icon;
    this.secondButton = secondButton;
    this.smallLittleIcon = smallLittleIcon;
    this.status = status;
    this.statusContainer = statusContainer;
    this.statusIcon = statusIcon;
    this.statusView = statusView;
    this.subtitle = subtitle;
    this.subtitleLabel = subtitleLabel;
    this.title = title;
    this.titleLabel = titleLabel;
    this.topUpRight = topUpRight;
    this.topUpRightLabel = topUpRightLabel;
    this.upRight = upRight;
    this.upRightLabel = upRightLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionPastillaMainSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root gets no parent layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionPastillaMainSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout root and not the parent.
    // parent, when given, still supplies the layout params.
    View root = inflater.inflate(R.layout.section_pastilla_main_section, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing id, or ClassCastException if rootView is
   * not a ConstraintLayout.
   */
  @NonNull
  public static SectionPastillaMainSectionBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    // Setting id before each lookup means a break leaves the failing id in it. Example: if icon is
    // absent, first_button has already passed, so id is R.id.icon at the break.
    missingId: {
      id = R.id.first_button;
      TextView firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.second_button;
      TextView secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.small_little_icon;
      ImageView smallLittleIcon = ViewBindings.findChildViewById(rootView, id);
      if (smallLittleIcon == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_container;
      FrameLayout statusContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusContainer == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.status_view;
      LinearLayout statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.subtitle_label;
      TextView subtitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (subtitleLabel == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_label;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.top_up_right;
      TextView topUpRight = ViewBindings.findChildViewById(rootView, id);
      if (topUpRight == null) {
        break missingId;
      }

      id = R.id.top_up_right_label;
      TextView topUpRightLabel = ViewBindings.findChildViewById(rootView, id);
      if (topUpRightLabel == null) {
        break missingId;
      }

      id = R.id.up_right;
      TextView upRight = ViewBindings.findChildViewById(rootView, id);
      if (upRight == null) {
        break missingId;
      }

      id = R.id.up_right_label;
      TextView upRightLabel = ViewBindings.findChildViewById(rootView, id);
      if (upRightLabel == null) {
        break missingId;
      }

      // Reached only when every view was found; the cast to ConstraintLayout comes after all
      // lookups.
      return new SectionPastillaMainSectionBinding((ConstraintLayout) rootView, firstButton, icon,
          secondButton, smallLittleIcon, status, statusContainer, statusIcon, statusView, subtitle,
          subtitleLabel, title, titleLabel, topUpRight, topUpRightLabel, upRight, upRightLabel);
    }
    // The resource name, in package:type/entry form, makes the exception message identify the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
