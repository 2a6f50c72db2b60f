/*
 * Gives typed access to the views of the section_pastilla_contact_main_section layout: text views
 * for accounts, alias, name, status and avatar initials, plus an avatar image and a
 * MaterialCardView. Callers get an instance from inflate, which inflates the layout and binds its
 * root, or from bind on an existing view. bind needs all seven views and throws on the first
 * missing one, so every field of a built instance is non-null.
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

public final class SectionPastillaContactMainSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accounts;

  @NonNull
  public final TextView alias;

  @NonNull
  public final ImageView avatar;

  /**
   * The field is typed as MaterialCardView, so the view with the avatar_card id must be of that
   * class, or the assignment from findChildViewById fails with ClassCastException.
   */
  @NonNull
  public final MaterialCardView avatarCard;

  @NonNull
  public final TextView avatarInitials;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView status;

  private SectionPastillaContactMainSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accounts, @NonNull TextView alias, @NonNull ImageView avatar,
      @NonNull MaterialCardView avatarCard, @NonNull TextView avatarInitials,
      @NonNull TextView name, @NonNull TextView status) {
    this.rootView = rootView;
    this.accounts = accounts;
    this.alias = alias;
    this.avatar = avatar;
    this.avatarCard = avatarCard;
    this.avatarInitials = avatarInitials;
    this.name = name;
    this.status = status;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionPastillaContactMainSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form, with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionPastillaContactMainSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent supplies layout parameters for the root. Attaching is left to addView so
    // it happens only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.section_pastilla_contact_main_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionPastillaContactMainSectionBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the error.
    int id;
    // Views are checked in field order; for example, if both avatar and status are absent, the
    // message names avatar, because the block is left at that first failure.
    missingId: {
      id = R.id.accounts;
      TextView accounts = ViewBindings.findChildViewById(rootView, id);
      if (accounts == null) {
        break missingId;
      }

      id = R.id.alias;
      TextView alias = ViewBindings.findChildViewById(rootView, id);
      if (alias == null) {
        break missingId;
      }

      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.avatar_card;
      MaterialCardView avatarCard = ViewBindings.findChildViewById(rootView, id);
      if (avatarCard == null) {
        break missingId;
      }

      id = R.id.avatar_initials;
      TextView avatarInitials = ViewBindings.findChildViewById(rootView, id);
      if (avatarInitials == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed, and the root cast here requires a
      // ConstraintLayout.
      return new SectionPastillaContactMainSectionBinding((ConstraintLayout) rootView, accounts,
          alias, avatar, avatarCard, avatarInitials, name, status);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
