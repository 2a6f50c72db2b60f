/*
 * Holds typed references to the six named children of the contacts-list form layout, whose root is
 * a LinearLayout. Both inflate overloads build the view tree and pass its root to bind, and
 * callers that already have the tree can call bind directly. bind looks up each child by id in a
 * fixed order and throws a NullPointerException naming the first id it cannot find, so any
 * instance it returns has every field set. The fields are final, so the references stay fixed for
 * the binding's lifetime.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class AccountRelationsContactsListFormBinding implements ViewBinding {
  /**
   * The view handed to bind, kept private and returned by getRoot with its LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final MaterialCardView avatarContainer;

  @NonNull
  public final ListView contactList;

  @NonNull
  public final FrameLayout empty;

  @NonNull
  public final ConstraintLayout newContact;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private AccountRelationsContactsListFormBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView avatar, @NonNull MaterialCardView avatarContainer,
      @NonNull ListView contactList, @NonNull FrameLayout empty,
      @NonNull ConstraintLayout newContact, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.avatarContainer = avatarContainer;
    this.contactList = contactList;
    this.empty = empty;
    this.newContact = newContact;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountRelationsContactsListFormBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountRelationsContactsListFormBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach because, with attachment, it would return the parent
    // instead of the layout's root. parent is passed only so the root gets layout parameters
    // suited to it.
    View root = inflater.inflate(R.layout.account_relations_contacts_list_form, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountRelationsContactsListFormBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null breaks out of this block, which skips the return and reaches the
    // throw with id still set to that lookup. Example: with avatar and toolbar both absent, the
    // break comes at avatar, so the message names R.id.avatar.
    missingId: {
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.avatar_container;
      MaterialCardView avatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (avatarContainer == null) {
        break missingId;
      }

      id = R.id.contactList;
      ListView contactList = ViewBindings.findChildViewById(rootView, id);
      if (contactList == null) {
        break missingId;
      }

      id = R.id.empty;
      FrameLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.newContact;
      ConstraintLayout newContact = ViewBindings.findChildViewById(rootView, id);
      if (newContact == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the bound tree has another root
      // type.
      return new AccountRelationsContactsListFormBinding((LinearLayout) rootView, avatar,
          avatarContainer, contactList, empty, newContact, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
