/*
 * Holds typed references to the views of the account_address_cell layout so callers can reach them
 * without repeated lookups. inflate builds the view tree from that layout and hands its root to
 * bind. bind finds each of the fifteen required child views by id and passes them, with the root,
 * to the private constructor. If any lookup fails, bind throws instead of returning a partial
 * object, so every public field of a returned instance refers to a view found under the same root.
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

import net.alvedor.repcamp.R;

/**
 * Instances do not change after construction: every field is final and is set once by the
 * constructor, which only bind calls.
 */
public final class AccountAddressCellBinding implements ViewBinding {
  /**
   * The layout's top view, which bind casts to ConstraintLayout; getRoot returns it so a caller
   * can attach or display the whole cell.
   */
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
   * The call, edit, message and refresh actions are each bound as two separate fields, a
   * MaterialCardView and an ImageView.
   */
  @NonNull
  public final ImageView callButtonImage;

  @NonNull
  public final MaterialCardView callButtonView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ImageView editButtonImage;

  @NonNull
  public final MaterialCardView editButtonView;

  @NonNull
  public final ImageView messageButtonImage;

  @NonNull
  public final MaterialCardView messageButtonView;

  @NonNull
  public final ImageView refreshAddressButtonImage;

  @NonNull
  public final MaterialCardView refreshAddressButtonView;

  @NonNull
  public final TextView textView2;

  /**
   * Private so that instances come only from bind, after every view has been found non-null.
   */
  private AccountAddressCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addressCity, @NonNull TextView addressCountry,
      @NonNull TextView addressName, @NonNull TextView addressTitle,
      @NonNull TextView addressUsages, @NonNull ImageView callButtonImage,
      @NonNull MaterialCardView callButtonView, @NonNull MaterialCardView cardView,
      @NonNull ImageView editButtonImage, @NonNull MaterialCardView editButtonView,
      @NonNull ImageView messageButtonImage, @NonNull MaterialCardView messageButtonView,
      @NonNull ImageView refreshAddressButtonImage,
      @NonNull MaterialCardView refreshAddressButtonView, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.addressCity = addressCity;
    this.addressCountry = addressCountry;
    this.addressName = addressName;
    this.addressTitle = addressTitle;
    this.addressUsages = addressUsages;
    this.callButtonImage = callButtonImage;
    this.callButtonView = callButtonView;
    this.cardView = cardView;
    this.editButtonImage = editButtonImage;
    this.editButtonView = editButtonView;
    this.messageButtonImage = messageButtonImage;
    this.messageButtonView = messageButtonView;
    this.refreshAddressButtonImage = refreshAddressButtonImage;
    this.refreshAddressButtonView = refreshAddressButtonView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached cell; with no parent, the root's layout_ attributes are not turned into
   * layout params.
   */
  @NonNull
  public static AccountAddressCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach forced to false so the root still gets layout params from parent, then
   * adds it by hand if asked. When attachToParent is true, parent must not be null, or addView
   * throws a NullPointerException.
   */
  @NonNull
  public static AccountAddressCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.account_address_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view tree inflated elsewhere; rootView must be a ConstraintLayout, or the cast
   * in the return throws ClassCastException.
   */
  @NonNull
  public static AccountAddressCellBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // id is assigned before each lookup so that, when a break leaves the block, it still holds
      // the id of the view that was not found.
      id = R.id.address_city;
      // The search runs beneath rootView; a null result means no view with this id was found
      // there.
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

      id = R.id.call_button_image;
      ImageView callButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (callButtonImage == null) {
        break missingId;
      }

      id = R.id.call_button_view;
      MaterialCardView callButtonView = ViewBindings.findChildViewById(rootView, id);
      if (callButtonView == null) {
        break missingId;
      }

      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.edit_button_image;
      ImageView editButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (editButtonImage == null) {
        break missingId;
      }

      id = R.id.edit_button_view;
      MaterialCardView editButtonView = ViewBindings.findChildViewById(rootView, id);
      if (editButtonView == null) {
        break missingId;
      }

      id = R.id.message_button_image;
      ImageView messageButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (messageButtonImage == null) {
        break missingId;
      }

      id = R.id.message_button_view;
      MaterialCardView messageButtonView = ViewBindings.findChildViewById(rootView, id);
      if (messageButtonView == null) {
        break missingId;
      }

      id = R.id.refresh_address_button_image;
      ImageView refreshAddressButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (refreshAddressButtonImage == null) {
        break missingId;
      }

      id = R.id.refresh_address_button_view;
      MaterialCardView refreshAddressButtonView = ViewBindings.findChildViewById(rootView, id);
      if (refreshAddressButtonView == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all fifteen views were found.
      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      return new AccountAddressCellBinding((ConstraintLayout) rootView, addressCity, addressCountry,
          addressName, addressTitle, addressUsages, callButtonImage, callButtonView, cardView,
          editButtonImage, editButtonView, messageButtonImage, messageButtonView,
          refreshAddressButtonImage, refreshAddressButtonView, textView2);
    }
    // Reached only through a break. For example, if address_city and address_country are found but
    // address_name is not, id still holds R.id.address_name, and its full resource name goes into
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
