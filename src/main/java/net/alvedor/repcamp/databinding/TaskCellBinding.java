/*
 * Collects typed references to 22 views of the task_cell layout, so callers reach them as fields
 * instead of searching by id each time. Both inflate overloads inflate R.layout.task_cell without
 * attaching it through the inflater and pass the new root to bind. Code that already holds an
 * inflated view can call bind itself. bind looks the ids up one after another and builds the
 * object only when every one is found; otherwise it throws a NullPointerException naming the first
 * id not found. The root must be a ConstraintLayout, because bind casts it to one.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class TaskCellBinding implements ViewBinding {
  /**
   * The layout's outermost view, reachable only through getRoot; bind supplies it after casting it
   * to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public view field is set once by the constructor from a lookup that bind has already
   * checked, so none is null on a built binding.
   */
  @NonNull
  public final TextView assigned;

  @NonNull
  public final GridView assignedUsersList;

  @NonNull
  public final ImageView billableIcon;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView code;

  @NonNull
  public final TextView createLabel;

  @NonNull
  public final TextView dueLabel;

  @NonNull
  public final ConstraintLayout footer;

  @NonNull
  public final ImageView pinnedIcon;

  @NonNull
  public final ImageView priorityIcon;

  @NonNull
  public final ImageView privateIcon;

  @NonNull
  public final TextView relatedItems;

  /**
   * Declared as plain View, so code using separator needs a cast for anything beyond View methods.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView timeBalance;

  @NonNull
  public final ImageView timeBalanceIcon;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView typeIcon;

  @NonNull
  public final ImageView userAvatar;

  @NonNull
  public final MaterialCardView userAvatarCard;

  @NonNull
  public final TextView userAvatarInitials;

  @NonNull
  public final TextView userTypeLabel;

  /**
   * Private, so the only way to get an instance is through bind, which has checked each argument
   * first.
   */
  private TaskCellBinding(@NonNull ConstraintLayout rootView, @NonNull TextView assigned,
      @NonNull GridView assignedUsersList, @NonNull ImageView billableIcon,
      @NonNull MaterialCardView cardView, @NonNull TextView code, @NonNull TextView createLabel,
      @NonNull TextView dueLabel, @NonNull ConstraintLayout footer, @NonNull ImageView pinnedIcon,
      @NonNull ImageView priorityIcon, @NonNull ImageView privateIcon,
      @NonNull TextView relatedItems, @NonNull View separator, @NonNull TextView status,
      @NonNull TextView timeBalance, @NonNull ImageView timeBalanceIcon, @NonNull TextView title,
      @NonNull ImageView typeIcon, @NonNull ImageView userAvatar,
      @NonNull MaterialCardView userAvatarCard, @NonNull TextView userAvatarInitials,
      @NonNull TextView userTypeLabel) {
    this.rootView = rootView;
    this.assigned = assigned;
    this.assignedUsersList = assignedUsersList;
    this.billableIcon = billableIcon;
    this.cardView = cardView;
    this.code = code;
    this.createLabel = createLabel;
    this.dueLabel = dueLabel;
    this.footer = footer;
    this.pinnedIcon = pinnedIcon;
    this.priorityIcon = priorityIcon;
    this.privateIcon = privateIcon;
    this.relatedItems = relatedItems;
    this.separator = separator;
    this.status = status;
    this.timeBalance = timeBalance;
    this.timeBalanceIcon = timeBalanceIcon;
    this.title = title;
    this.typeIcon = typeIcon;
    this.userAvatar = userAvatar;
    this.userAvatarCard = userAvatarCard;
    this.userAvatarInitials = userAvatarInitials;
    this.userTypeLabel = userTypeLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Hands back the same object on each call; the binding never inflates or replaces its root.
    return rootView;
  }

  /**
   * Passes a null parent, so the layout root gets no parent-based layout params and the new view
   * is left unattached for the caller to place.
   */
  @NonNull
  public static TaskCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because inflate with true returns the parent rather than the new
    // layout root, and bind needs the root. Passing parent still lets its layout params apply to
    // the root.
    View root = inflater.inflate(R.layout.task_cell, parent, false);
    // A true attachToParent needs a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskCellBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // Any break out of this labeled block skips the return at its end and continues with the code
    // after it, with id still holding the id that failed.
    missingId: {
      id = R.id.assigned;
      // findChildViewById searches only below rootView, never the root itself. If rootView is not
      // a ViewGroup, this first lookup gets null and bind reports assigned as missing.
      TextView assigned = ViewBindings.findChildViewById(rootView, id);
      if (assigned == null) {
        break missingId;
      }

      id = R.id.assigned_users_list;
      GridView assignedUsersList = ViewBindings.findChildViewById(rootView, id);
      if (assignedUsersList == null) {
        break missingId;
      }

      id = R.id.billable_icon;
      ImageView billableIcon = ViewBindings.findChildViewById(rootView, id);
      if (billableIcon == null) {
        break missingId;
      }

      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.code;
      TextView code = ViewBindings.findChildViewById(rootView, id);
      if (code == null) {
        break missingId;
      }

      id = R.id.create_label;
      TextView createLabel = ViewBindings.findChildViewById(rootView, id);
      if (createLabel == null) {
        break missingId;
      }

      id = R.id.due_label;
      TextView dueLabel = ViewBindings.findChildViewById(rootView, id);
      if (dueLabel == null) {
        break missingId;
      }

      id = R.id.footer;
      ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.pinned_icon;
      ImageView pinnedIcon = ViewBindings.findChildViewById(rootView, id);
      if (pinnedIcon == null) {
        break missingId;
      }

      id = R.id.priority_icon;
      ImageView priorityIcon = ViewBindings.findChildViewById(rootView, id);
      if (priorityIcon == null) {
        break missingId;
      }

      id = R.id.private_icon;
      ImageView privateIcon = ViewBindings.findChildViewById(rootView, id);
      if (privateIcon == null) {
        break missingId;
      }

      id = R.id.related_items;
      TextView relatedItems = ViewBindings.findChildViewById(rootView, id);
      if (relatedItems == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // Lookups run in this fixed order and stop at the first miss. For example, with both status
      // and title absent, only status is named in the exception.
      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.time_balance;
      TextView timeBalance = ViewBindings.findChildViewById(rootView, id);
      if (timeBalance == null) {
        break missingId;
      }

      id = R.id.time_balance_icon;
      ImageView timeBalanceIcon = ViewBindings.findChildViewById(rootView, id);
      if (timeBalanceIcon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.type_icon;
      ImageView typeIcon = ViewBindings.findChildViewById(rootView, id);
      if (typeIcon == null) {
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

      id = R.id.user_type_label;
      TextView userTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (userTypeLabel == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeeded; a root of any other view type throws
      // ClassCastException here.
      return new TaskCellBinding((ConstraintLayout) rootView, assigned, assignedUsersList,
          billableIcon, cardView, code, createLabel, dueLabel, footer, pinnedIcon, priorityIcon,
          privateIcon, relatedItems, separator, status, timeBalance, timeBalanceIcon, title, typeIcon,
          userAvatar, userAvatarCard, userAvatarInitials, userTypeLabel);
    }
    // getResourceName gives the package:type/entry form, e.g. "net.alvedor.repcamp:id/card_view",
    // so the message names the exact id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps bind from ever returning null, which matches its @NonNull contract.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
