/*
 * Gives typed access to the cart_comment_cell layout: a ConstraintLayout root holding a
 * MaterialCardView, a MaterialCheckBox, a TextView with id comment and an ImageView with id
 * linked. inflate inflates the layout unattached, optionally adds it to the parent and passes the
 * root to bind. bind resolves the four views in a fixed order and builds the binding only if all
 * exist, so an instance's public fields are never null.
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
import com.google.android.material.checkbox.MaterialCheckBox;

import net.alvedor.repcamp.R;

public final class CartCommentCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final MaterialCheckBox checkbox;

  @NonNull
  public final TextView comment;

  @NonNull
  public final ImageView linked;

  private CartCommentCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardView, @NonNull MaterialCheckBox checkbox,
      @NonNull TextView comment, @NonNull ImageView linked) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.checkbox = checkbox;
    this.comment = comment;
    this.linked = linked;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CartCommentCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartCommentCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the cell's own root and the parent only supplies
    // layout params; bind depends on receiving that root.
    View root = inflater.inflate(R.layout.cart_comment_cell, parent, false);
    // attachToParent true needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CartCommentCellBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id and report it.
    int id;
    missingId: {
      // Lookups run card_view, checkbox, comment, linked. id always holds the one being tried, so
      // the first absent view is the one reported.
      id = R.id.card_view;
      // findChildViewById looks through the root's descendants, not the root itself, and gives
      // null if the root is not a ViewGroup.
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.checkbox;
      MaterialCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.comment;
      TextView comment = ViewBindings.findChildViewById(rootView, id);
      if (comment == null) {
        break missingId;
      }

      id = R.id.linked;
      ImageView linked = ViewBindings.findChildViewById(rootView, id);
      if (linked == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; any other view type throws ClassCastException.
      return new CartCommentCellBinding((ConstraintLayout) rootView, cardView, checkbox, comment,
          linked);
    }
    // For a missing card this yields "net.alvedor.repcamp:id/card_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
