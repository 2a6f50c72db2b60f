/*
 * Holds typed references to the nav_footer layout: two cards, an avatar image, an initials text
 * view, and text views for the logged-in user's name and email. inflate builds the tree and calls
 * bind, which resolves the six children by id in the order written and throws on the first one it
 * cannot find. The private constructor runs only after all six are found, so every public field
 * refers to a view inside this one inflated tree.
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

public final class NavFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The two MaterialCardView fields come from different ids, avatar_card and card_view; because
   * both have the same type, swapping the ids in the layout would go undetected here.
   */
  @NonNull
  public final MaterialCardView avatarCard;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView menuUserLoggedInEmail;

  @NonNull
  public final TextView menuUserLoggedInName;

  @NonNull
  public final ImageView userAvatar;

  @NonNull
  public final TextView userAvatarInitials;

  private NavFooterBinding(@NonNull ConstraintLayout rootView,
                           @NonNull MaterialCardView avatarCard,
                           @NonNull MaterialCardView cardView,
                           @NonNull TextView menuUserLoggedInEmail,
                           @NonNull TextView menuUserLoggedInName, @NonNull ImageView userAvatar,
                           @NonNull TextView userAvatarInitials) {
    this.rootView = rootView;
    this.avatarCard = avatarCard;
    this.cardView = cardView;
    this.menuUserLoggedInEmail = menuUserLoggedInEmail;
    this.menuUserLoggedInName = menuUserLoggedInName;
    this.userAvatar = userAvatar;
    this.userAvatarInitials = userAvatarInitials;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the returned root is nav_footer's own root; parent only
    // supplies layout params, and it is added by hand below when attachToParent is true.
    View root = inflater.inflate(R.layout.nav_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavFooterBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.avatar_card;
      MaterialCardView avatarCard = ViewBindings.findChildViewById(rootView, id);
      if (avatarCard == null) {
        break missingId;
      }

      // card_view is the same R.id constant that other layouts use, but the lookup searches only
      // below this rootView, so another layout's card_view elsewhere on screen is never picked up.
      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.menu_user_logged_in_email;
      TextView menuUserLoggedInEmail = ViewBindings.findChildViewById(rootView, id);
      if (menuUserLoggedInEmail == null) {
        break missingId;
      }

      id = R.id.menu_user_logged_in_name;
      TextView menuUserLoggedInName = ViewBindings.findChildViewById(rootView, id);
      if (menuUserLoggedInName == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      ImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_avatar_initials;
      TextView userAvatarInitials = ViewBindings.findChildViewById(rootView, id);
      if (userAvatarInitials == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws after all the child lookups have
      // succeeded.
      return new NavFooterBinding((ConstraintLayout) rootView, avatarCard, cardView,
          menuUserLoggedInEmail, menuUserLoggedInName, userAvatar, userAvatarInitials);
    }
    // For example, if menu_user_logged_in_name is absent, the break leaves id at that constant and
    // getResourceName returns a string of the form package:id/menu_user_logged_in_name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
