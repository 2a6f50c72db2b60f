/*
 * Gives typed access to nine views of the task_detail_assigned_user_cell layout as public fields.
 * Both inflate overloads inflate the layout detached and pass its root to bind; bind can also be
 * called on a view inflated elsewhere. bind looks up the nine ids in a fixed order. It either
 * builds the binding from all of them or throws a NullPointerException naming the first one
 * missing. The root has to be a ConstraintLayout, since bind casts it.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class TaskDetailAssignedUserCellBinding implements ViewBinding {
  /**
   * Outermost view, returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is set once in the constructor from a view that bind has found, so none is
   * null.
   */
  @NonNull
  public final TextView email;

  @NonNull
  public final ImageView privateIcon;

  @NonNull
  public final TextView status;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final LinearLayout statusView;

  @NonNull
  public final ImageView userAvatar;

  @NonNull
  public final MaterialCardView userAvatarCard;

  @NonNull
  public final TextView userAvatarInitials;

  @NonNull
  public final TextView userName;

  /**
   * Private, so instances exist only after bind has found every view.
   */
  private TaskDetailAssignedUserCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView email, @NonNull ImageView privateIcon, @NonNull TextView status,
      @NonNull ImageView statusIcon, @NonNull LinearLayout statusView,
      @NonNull ImageView userAvatar, @NonNull MaterialCardView userAvatarCard,
      @NonNull TextView userAvatarInitials, @NonNull TextView userName) {
    this.rootView = rootView;
    this.email = email;
    this.privateIcon = privateIcon;
    this.status = status;
    this.statusIcon = statusIcon;
    this.statusView = statusView;
    this.userAvatar = userAvatar;
    this.userAvatarCard = userAvatarCard;
    this.userAvatarInitials = userAvatarInitials;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskDetailAssignedUserCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskDetailAssignedUserCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root rather than parent; parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.task_detail_assigned_user_cell, parent, false);
    // Requires a non-null parent when true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskDetailAssignedUserCellBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // A break leaves this labeled block before its return and continues at the code that names the
    // failing id.
    missingId: {
      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.private_icon;
      // Ids such as private_icon and status also appear in the task cell bindings. Each lookup
      // searches only beneath this binding's own root, so the shared names do not collide.
      ImageView privateIcon = ViewBindings.findChildViewById(rootView, id);
      if (privateIcon == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.status_view;
      // A view with this id that is not a LinearLayout throws ClassCastException here, instead of
      // the missing-view exception.
      LinearLayout statusView = ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      ImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_avatar_card;
      MaterialCardView userAvatarCard = ViewBindings.findChildViewById(rootView, id);
      if (userAvatarCard == null) {
        break missingId;
      }

      id = R.id.user_avatar_initials;
      TextView userAvatarInitials = ViewBindings.findChildViewById(rootView, id);
      if (userAvatarInitials == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // Reached only with all nine views found; the cast fails if the root is another view type.
      return new TaskDetailAssignedUserCellBinding((ConstraintLayout) rootView, email, privateIcon,
          status, statusIcon, statusView, userAvatar, userAvatarCard, userAvatarInitials, userName);
    }
    // Gives e.g. "net.alvedor.repcamp:id/status_icon" for the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
