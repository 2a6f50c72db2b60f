/*
 * Binds one select_address_cell layout to six typed views: five TextViews and a MaterialCardView
 * under a ConstraintLayout root. inflate builds the tree and calls bind; bind can also be given a
 * tree inflated elsewhere. bind checks the ids in alphabetical order and throws
 * NullPointerException naming the first one missing. Otherwise it returns a holder of final
 * fields.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class SelectAddressCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addressCity;

  @NonNull
  public final TextView addressCountry;

  @NonNull
  public final TextView addressName;

  @NonNull
  public final TextView addressTitle;

  @NonNull
  public final TextView addressUsages;

  /**
   * The card is looked up like the TextViews, from rootView, so it is found whether or not the
   * TextViews sit inside it.
   */
  @NonNull
  public final MaterialCardView cardView;

  private SelectAddressCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addressCity, @NonNull TextView addressCountry, @NonNull TextView addressName,
      @NonNull TextView addressTitle, @NonNull TextView addressUsages,
      @NonNull MaterialCardView cardView) {
    this.rootView = rootView;
    this.addressCity = addressCity;
    this.addressCountry = addressCountry;
    this.addressName = addressName;
    this.addressTitle = addressTitle;
    this.addressUsages = addressUsages;
    this.cardView = cardView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectAddressCellBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectAddressCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot false keeps the return value the cell's own root; parent, if given,
    // only supplies layout params here.
    View root = inflater.inflate(R.layout.select_address_cell, parent, false);
    // attachToParent true requires a non-null parent, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each call searches the whole tree again, so it does one lookup per required view on every
   * call.
   */
  @NonNull
  public static SelectAddressCellBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block; its id is reported below.
    int id;
    missingId: {
      id = R.id.address_city;
      TextView addressCity = ViewBindings.findChildViewById(rootView, id);
      if (addressCity == null) {
        break missingId;
      }

      id = R.id.address_country;
      TextView addressCountry = ViewBindings.findChildViewById(rootView, id);
      if (addressCountry == null) {
        break missingId;
      }

      id = R.id.address_name;
      TextView addressName = ViewBindings.findChildViewById(rootView, id);
      if (addressName == null) {
        break missingId;
      }

      id = R.id.address_title;
      TextView addressTitle = ViewBindings.findChildViewById(rootView, id);
      if (addressTitle == null) {
        break missingId;
      }

      id = R.id.address_usages;
      TextView addressUsages = ViewBindings.findChildViewById(rootView, id);
      if (addressUsages == null) {
        break missingId;
      }

      // Checked last, after the five address TextViews: if card_view and address_city are both
      // missing, only address_city is reported.
      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all six lookups succeed.
      return new SelectAddressCellBinding((ConstraintLayout) rootView, addressCity, addressCountry,
          addressName, addressTitle, addressUsages, cardView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
