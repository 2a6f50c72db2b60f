/*
 * Binds the comment cell layout, a LinearLayout root holding a MaterialCheckBox, a TextView and a
 * nested LinearLayout, to final fields. Both inflate overloads go through bind, which fails with
 * the first missing id's name instead of returning a partial holder.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;

import net.alvedor.repcamp.R;

public final class CommentCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCheckBox checkbox;

  @NonNull
  public final TextView comment;

  /**
   * A LinearLayout distinct from rootView, found by the id container under the root.
   */
  @NonNull
  public final LinearLayout container;

  private CommentCellBinding(@NonNull LinearLayout rootView, @NonNull MaterialCheckBox checkbox,
      @NonNull TextView comment, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.comment = comment;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommentCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only informs layout params; attachToParent is honored by the
    // explicit addView.
    View root = inflater.inflate(R.layout.comment_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentCellBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Checked in the order checkbox, comment, container; only the first missing one is reported.
    missingId: {
      MaterialCheckBox checkbox = ViewBindings.findChildViewById(rootView, R.id.checkbox);
      if (checkbox == null) {
        id = R.id.checkbox;
        break missingId;
      }
      TextView comment = ViewBindings.findChildViewById(rootView, R.id.comment);
      if (comment == null) {
        id = R.id.comment;
        break missingId;
      }
      LinearLayout container = ViewBindings.findChildViewById(rootView, R.id.container);
      if (container == null) {
        id = R.id.container;
        break missingId;
      }
      // The cast requires rootView itself to be a LinearLayout, separate from the container child.
      return new CommentCellBinding((LinearLayout) rootView, checkbox, comment, container);
    }
    // Example: a layout without comment passes the checkbox check and stops at the second. The
    // message then names id/comment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
