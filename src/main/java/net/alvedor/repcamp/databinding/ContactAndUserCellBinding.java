/*
 * Binds the contact and user cell layout, whose root is a ConstraintLayout, with nine required
 * children: two MaterialCardViews, an ImageView, five TextViews and a plain View. inflate creates
 * the tree from R.layout.contact_and_user_cell and passes it to bind. bind walks the ids in field
 * order and constructs the holder only after every lookup succeeds. The first missing id aborts
 * binding with a NullPointerException naming it, so a returned holder always has all nine fields
 * set.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class ContactAndUserCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatar;

  /**
   * avatar, avatarCard and avatarInitials are three separate required lookups; a layout lacking
   * any of them fails bind.
   */
  @NonNull
  public final MaterialCardView avatarCard;

  @NonNull
  public final TextView avatarInitials;

  @NonNull
  public final TextView body;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView complementaryText;

  /**
   * Typed only as View, so any widget with id separator is accepted.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Private; bind supplies every argument after its null check.
   */
  private ContactAndUserCellBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatar,
      @NonNull MaterialCardView avatarCard, @NonNull TextView avatarInitials,
      @NonNull TextView body, @NonNull MaterialCardView cardView,
      @NonNull TextView complementaryText, @NonNull View separator, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.avatarCard = avatarCard;
    this.avatarInitials = avatarInitials;
    this.body = body;
    this.cardView = cardView;
    this.complementaryText = complementaryText;
    this.separator = separator;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactAndUserCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent for layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactAndUserCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the root is added once, by addView, only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.contact_and_user_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactAndUserCellBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookup order decides the reported id: with both body and title missing, body is checked
    // first and is the one named.
    missingId: {
      ImageView avatar = ViewBindings.findChildViewById(rootView, R.id.avatar);
      if (avatar == null) {
        id = R.id.avatar;
        break missingId;
      }
      MaterialCardView avatarCard = ViewBindings.findChildViewById(rootView, R.id.avatar_card);
      if (avatarCard == null) {
        id = R.id.avatar_card;
        break missingId;
      }
      TextView avatarInitials = ViewBindings.findChildViewById(rootView, R.id.avatar_initials);
      if (avatarInitials == null) {
        id = R.id.avatar_initials;
        break missingId;
      }
      TextView body = ViewBindings.findChildViewById(rootView, R.id.body);
      if (body == null) {
        id = R.id.body;
        break missingId;
      }
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, R.id.card_view);
      if (cardView == null) {
        id = R.id.card_view;
        break missingId;
      }
      TextView complementaryText = ViewBindings.findChildViewById(rootView, R.id.complementary_text);
      if (complementaryText == null) {
        id = R.id.complementary_text;
        break missingId;
      }
      View separator = ViewBindings.findChildViewById(rootView, R.id.separator);
      if (separator == null) {
        id = R.id.separator;
        break missingId;
      }
      TextView subtitle = ViewBindings.findChildViewById(rootView, R.id.subtitle);
      if (subtitle == null) {
        id = R.id.subtitle;
        break missingId;
      }
      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      // Reached only with all nine views found; the root must be a ConstraintLayout for the cast
      // to succeed.
      return new ContactAndUserCellBinding((ConstraintLayout) rootView, avatar, avatarCard,
          avatarInitials, body, cardView, complementaryText, separator, subtitle, title);
    }
    // Converts the int id to a package:id/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
