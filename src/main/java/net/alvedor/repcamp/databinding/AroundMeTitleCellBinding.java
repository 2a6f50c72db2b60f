/*
 * Holds the views of the around_me_title_cell layout: a FrameLayout wrapped in a MaterialCardView,
 * an icon and a title under a ConstraintLayout root. inflate builds the view tree and passes it
 * straight to bind. bind resolves the four children in declaration order and stops at the first
 * absent one with a NullPointerException naming it. Every public field is therefore non-null once
 * an instance exists.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class AroundMeTitleCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout auxColorView;

  @NonNull
  public final MaterialCardView auxColorViewContainer;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private AroundMeTitleCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout auxColorView, @NonNull MaterialCardView auxColorViewContainer,
      @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.auxColorView = auxColorView;
    this.auxColorViewContainer = auxColorViewContainer;
    this.icon = icon;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AroundMeTitleCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AroundMeTitleCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation, so a true value with a null parent fails
    // in addView rather than inside the inflater.
    View root = inflater.inflate(R.layout.around_me_title_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AroundMeTitleCellBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by its resource name.
    int id;
    // Each failed lookup breaks out of this block, skipping the return, so control falls to the
    // throw below with id naming the missing view.
    missingId: {
      id = R.id.aux_color_view;
      FrameLayout auxColorView = ViewBindings.findChildViewById(rootView, id);
      if (auxColorView == null) {
        break missingId;
      }

      // The container is looked up separately from auxColorView, so both must carry their own ids
      // in the layout.
      id = R.id.aux_color_view_container;
      MaterialCardView auxColorViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (auxColorViewContainer == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only after all children are found, so a wrong root type surfaces as
      // ClassCastException only when every child exists.
      return new AroundMeTitleCellBinding((ConstraintLayout) rootView, auxColorView,
          auxColorViewContainer, icon, title);
    }
    // If auxColorView is missing, id is still R.id.aux_color_view here and the message reports
    // that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
