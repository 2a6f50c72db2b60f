/*
 * Binds the assigned_user_avatar_view layout: an owner image, the MaterialCardView around it and a
 * TextView for initials, under a LinearLayout root. The inflate overloads create the view tree and
 * hand it to bind. bind requires all three children and reports the first missing one by resource
 * name through a NullPointerException. The resulting instance keeps direct references to the
 * views, so callers set image or initials without further lookups.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class AssignedUserAvatarViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ownerImage;

  @NonNull
  public final MaterialCardView ownerImageCard;

  @NonNull
  public final TextView ownerImageInitials;

  private AssignedUserAvatarViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ownerImage, @NonNull MaterialCardView ownerImageCard,
      @NonNull TextView ownerImageInitials) {
    this.rootView = rootView;
    this.ownerImage = ownerImage;
    this.ownerImageCard = ownerImageCard;
    this.ownerImageInitials = ownerImageInitials;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssignedUserAvatarViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates without a parent and leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssignedUserAvatarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used for layout params here; attachment happens in the next step and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.assigned_user_avatar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignedUserAvatarViewBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by its resource name.
    int id;
    // Labeled block used as an early exit: any break jumps to the error path after it.
    missingId: {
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

      // Checked last, so if both the card and the initials are missing, the error names the card.
      id = R.id.owner_image_initials;
      TextView ownerImageInitials = ViewBindings.findChildViewById(rootView, id);
      if (ownerImageInitials == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new AssignedUserAvatarViewBinding((LinearLayout) rootView, ownerImage, ownerImageCard,
          ownerImageInitials);
    }
    // id holds the id of the failed lookup, because each lookup assigns id before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
