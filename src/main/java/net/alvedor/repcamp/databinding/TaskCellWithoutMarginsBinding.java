/*
 * Binds 22 views of the task_cell_without_margins layout to public fields. It looks them up by the
 * same ids that TaskCellBinding uses, so the two classes expose fields of identical names and
 * types. Both inflate overloads inflate the layout without attaching it through the inflater and
 * hand the new root to bind. bind checks each id in turn and builds the binding only when all are
 * present; otherwise it throws a NullPointerException carrying the name of the first id it could
 * not find. A root that is not a ConstraintLayout fails the cast in bind.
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

public final class TaskCellWithoutMarginsBinding implements ViewBinding {
  /**
   * Outermost layout view, kept private; getRoot is its only accessor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is assigned exactly once in the constructor, from a view bind has
   * confirmed is present, so it stays non-null for the binding's lifetime.
   */
  @NonNull
  public final TextView assigned;

  /**
   * Typed GridView, so a view with this id of another class makes bind throw ClassCastException at
   * the assignment, rather than the NullPointerException used for absent views.
   */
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
   * Private: instances come only from bind, after every lookup has succeeded.
   */
  private TaskCellWithoutMarginsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView assigned, @NonNull GridView assignedUsersList,
      @NonNull ImageView billableIcon, @NonNull MaterialCardView cardView, @NonNull TextView code,
      @NonNull TextView createLabel, @NonNull TextView dueLabel, @NonNull ConstraintLayout footer,
      @NonNull ImageView pinnedIcon, @NonNull ImageView priorityIcon, @NonNull ImageView privateIcon,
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
    // Returns the root that bind was given; the binding never swaps it.
    return rootView;
  }

  /**
   * Uses no parent, so the root's layout attributes have no parent to resolve against, and the
   * view is returned unattached.
   */
  @NonNull
  public static TaskCellWithoutMarginsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskCellWithoutMarginsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the call returns the layout's own root, not the parent.
    // If a parent is given, it still shapes the root's layout params.
    View root = inflater.inflate(R.layout.task_cell_without_margins, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskCellWithoutMarginsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // Breaking out of this labeled block skips the return inside it and continues at the lookup of
    // the failing id's name. id then holds the first id not found.
    missingId: {
      id = R.id.assigned;
      // findChildViewById looks only at views beneath rootView. A rootView that is not a ViewGroup
      // yields null here, so assigned is reported missing.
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

      // Order matters for the error message: only the first absent id in this sequence is
      // reported. For example, a layout missing both separator and title reports separator.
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

      // All 22 views were found by this point; the ConstraintLayout cast is the last check on the
      // root.
      return new TaskCellWithoutMarginsBinding((ConstraintLayout) rootView, assigned,
          assignedUsersList, billableIcon, cardView, code, createLabel, dueLabel, footer, pinnedIcon,
          priorityIcon, privateIcon, relatedItems, separator, status, timeBalance, timeBalanceIcon,
          title, typeIcon, userAvatar, userAvatarCard, userAvatarInitials, userTypeLabel);
    }
    // Resolves to a form like "net.alvedor.repcamp:id/title", naming the id the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // An absent view ends bind with this exception, so it never returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
