/*
 * Holds typed references to the note_cell layout's twelve children and its ConstraintLayout root.
 * The children are text views for the alert, created date, description, related entity name,
 * title, updater name and updated date, plus an owner image, the owner image's card and initials
 * text, a private icon and an outer card. bind resolves them in alphabetical order of their ids
 * and stops at the first one missing. The private constructor runs only when all twelve were
 * found, and inflate always finishes by calling bind on the root it produced.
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

public final class NoteCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alert;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView createdDate;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView ownerImage;

  @NonNull
  public final MaterialCardView ownerImageCard;

  @NonNull
  public final TextView ownerImageInitials;

  @NonNull
  public final ImageView privateIcon;

  @NonNull
  public final TextView relatedEntityName;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView updatedByName;

  @NonNull
  public final TextView updatedDate;

  /**
   * Takes the root plus the twelve views in the same order bind finds them, so adding a view means
   * changing the fields, this parameter list and the call in bind together.
   */
  private NoteCellBinding(@NonNull ConstraintLayout rootView, @NonNull TextView alert,
                          @NonNull MaterialCardView cardView, @NonNull TextView createdDate,
                          @NonNull TextView description, @NonNull ImageView ownerImage,
                          @NonNull MaterialCardView ownerImageCard,
                          @NonNull TextView ownerImageInitials,
                          @NonNull ImageView privateIcon,
                          @NonNull TextView relatedEntityName, @NonNull TextView title,
                          @NonNull TextView updatedByName, @NonNull TextView updatedDate) {
    this.rootView = rootView;
    this.alert = alert;
    this.cardView = cardView;
    this.createdDate = createdDate;
    this.description = description;
    this.ownerImage = ownerImage;
    this.ownerImageCard = ownerImageCard;
    this.ownerImageInitials = ownerImageInitials;
    this.privateIcon = privateIcon;
    this.relatedEntityName = relatedEntityName;
    this.title = title;
    this.updatedByName = updatedByName;
    this.updatedDate = updatedDate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteCellBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes cannot be turned into layout params, and the
    // view is left detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoteCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns note_cell's own root rather than parent; the
    // view is attached by hand below, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.note_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteCellBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // The generic return type puts the cast at this assignment, so a view under alert that is
      // not a TextView throws ClassCastException rather than being reported as missing.
      id = R.id.alert;
      TextView alert = ViewBindings.findChildViewById(rootView, id);
      if (alert == null) {
        break missingId;
      }

      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.created_date;
      TextView createdDate = ViewBindings.findChildViewById(rootView, id);
      if (createdDate == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.owner_image;
      ImageView ownerImage = ViewBindings.findChildViewById(rootView, id);
      if (ownerImage == null) {
        break missingId;
      }

      id = R.id.owner_image_card;
      MaterialCardView ownerImageCard = ViewBindings.findChildViewById(rootView, id);
      if (ownerImageCard == null) {
        break missingId;
      }

      id = R.id.owner_image_initials;
      TextView ownerImageInitials = ViewBindings.findChildViewById(rootView, id);
      if (ownerImageInitials == null) {
        break missingId;
      }

      id = R.id.private_icon;
      ImageView privateIcon = ViewBindings.findChildViewById(rootView, id);
      if (privateIcon == null) {
        break missingId;
      }

      id = R.id.related_entity_name;
      TextView relatedEntityName = ViewBindings.findChildViewById(rootView, id);
      if (relatedEntityName == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.updated_by_name;
      TextView updatedByName = ViewBindings.findChildViewById(rootView, id);
      if (updatedByName == null) {
        break missingId;
      }

      id = R.id.updated_date;
      TextView updatedDate = ViewBindings.findChildViewById(rootView, id);
      if (updatedDate == null) {
        break missingId;
      }

      // The arguments must follow the constructor's order, and because many parameters share the
      // type TextView, a swap would still compile while binding views to the wrong fields.
      return new NoteCellBinding((ConstraintLayout) rootView, alert, cardView, createdDate,
          description, ownerImage, ownerImageCard, ownerImageInitials, privateIcon,
          relatedEntityName, title, updatedByName, updatedDate);
    }
    // For example, if owner_image_card and updated_date are both absent, the block exits at
    // owner_image_card because it is checked first, and the message names only that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
