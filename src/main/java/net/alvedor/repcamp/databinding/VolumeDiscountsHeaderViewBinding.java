/*
 * Gives typed access to the five text labels of the volume discounts header layout, whose root is
 * a LinearLayout. Callers either inflate the layout through one of the two inflate methods or hand
 * an already inflated view to bind. Both paths end in bind, which looks up each label by id and
 * builds the holder only when all five are found. The fields are final and set once, so none of
 * them is ever null.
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

import net.alvedor.repcamp.R;

public final class VolumeDiscountsHeaderViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView disc1Title;

  @NonNull
  public final TextView disc2Title;

  @NonNull
  public final TextView disc3Title;

  @NonNull
  public final TextView fromTitle;

  @NonNull
  public final TextView priceTitle;

  private VolumeDiscountsHeaderViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView disc1Title, @NonNull TextView disc2Title, @NonNull TextView disc3Title,
      @NonNull TextView fromTitle, @NonNull TextView priceTitle) {
    this.rootView = rootView;
    this.disc1Title = disc1Title;
    this.disc2Title = disc2Title;
    this.disc3Title = disc3Title;
    this.fromTitle = fromTitle;
    this.priceTitle = priceTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VolumeDiscountsHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no container to resolve the root's layout_ attributes
    // against, so they are dropped until the root is added somewhere with its own params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VolumeDiscountsHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself rather than parent, so bind always
    // receives the header; a non-null parent still lets the root's layout attributes be resolved,
    // and attaching is done by hand below.
    View root = inflater.inflate(R.layout.volume_discounts_header_view, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VolumeDiscountsHeaderViewBinding bind(@NonNull View rootView) {
    // Leaving the labeled block keeps the id of the first missing view for the exception.
    int id;
    missingId: {
      id = R.id.disc1_title;
      TextView disc1Title = ViewBindings.findChildViewById(rootView, id);
      if (disc1Title == null) {
        break missingId;
      }

      id = R.id.disc2_title;
      TextView disc2Title = ViewBindings.findChildViewById(rootView, id);
      if (disc2Title == null) {
        break missingId;
      }

      id = R.id.disc3_title;
      TextView disc3Title = ViewBindings.findChildViewById(rootView, id);
      if (disc3Title == null) {
        break missingId;
      }

      id = R.id.from_title;
      TextView fromTitle = ViewBindings.findChildViewById(rootView, id);
      if (fromTitle == null) {
        break missingId;
      }

      id = R.id.price_title;
      TextView priceTitle = ViewBindings.findChildViewById(rootView, id);
      if (priceTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new VolumeDiscountsHeaderViewBinding((LinearLayout) rootView, disc1Title, disc2Title,
          disc3Title, fromTitle, priceTitle);
    }
    // Reached only through a break, so id holds the failed lookup: if disc1_title is found but
    // disc2_title is not, the message names disc2_title and the last three ids are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
