/*
 * Binds the brand_cell layout: a LinearLayout root holding a brand image and brand initials, each
 * inside its own MaterialCardView, plus a brand name TextView. The inflate overloads create the
 * tree and defer to bind. bind checks all five children in declaration order and throws a
 * NullPointerException naming the first absent one. Otherwise it returns a binding with every
 * field non-null, so callers can show either the image card or the initials card without looking
 * views up again.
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

public final class BrandCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView brandImage;

  /**
   * Card around brandImage; kept separately so the whole image block can be shown or hidden
   * through its own reference.
   */
  @NonNull
  public final MaterialCardView brandImageContainer;

  @NonNull
  public final TextView brandInitials;

  /**
   * Card around brandInitials, bound independently from the image card so each can be handled on
   * its own.
   */
  @NonNull
  public final MaterialCardView brandInitialsContainer;

  @NonNull
  public final TextView brandName;

  private BrandCellBinding(@NonNull LinearLayout rootView, @NonNull ImageView brandImage,
      @NonNull MaterialCardView brandImageContainer, @NonNull TextView brandInitials,
      @NonNull MaterialCardView brandInitialsContainer, @NonNull TextView brandName) {
    this.rootView = rootView;
    this.brandImage = brandImage;
    this.brandImageContainer = brandImageContainer;
    this.brandInitials = brandInitials;
    this.brandInitialsContainer = brandInitialsContainer;
    this.brandName = brandName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrandCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrandCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout params; attachment is done below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.brand_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrandCellBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by its resource name.
    int id;
    // Every lookup below breaks out on null, so reaching the return means all five views exist.
    missingId: {
      id = R.id.brand_image;
      ImageView brandImage = ViewBindings.findChildViewById(rootView, id);
      if (brandImage == null) {
        break missingId;
      }

      // The image is checked before its container, so if both are missing the message names
      // brand_image.
      id = R.id.brand_image_container;
      MaterialCardView brandImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (brandImageContainer == null) {
        break missingId;
      }

      id = R.id.brand_initials;
      TextView brandInitials = ViewBindings.findChildViewById(rootView, id);
      if (brandInitials == null) {
        break missingId;
      }

      id = R.id.brand_initials_container;
      MaterialCardView brandInitialsContainer = ViewBindings.findChildViewById(rootView, id);
      if (brandInitialsContainer == null) {
        break missingId;
      }

      id = R.id.brand_name;
      TextView brandName = ViewBindings.findChildViewById(rootView, id);
      if (brandName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; another root type throws ClassCastException.
      return new BrandCellBinding((LinearLayout) rootView, brandImage, brandImageContainer,
          brandInitials, brandInitialsContainer, brandName);
    }
    // id still holds the failed lookup; for example, a missing brand_name yields a message ending
    // in that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
