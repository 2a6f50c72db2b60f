/*
 * Holds typed references to the ten child views of the around-me layout, all under a
 * ConstraintLayout root: a Google Maps MapView, several MaterialCardView containers, two ImageView
 * controls, a distance TextView and a Material Slider. inflate builds the tree and passes it to
 * bind. bind looks up each child by id in the order the fields are declared and stops at the first
 * absent one with a NullPointerException naming that id, so a returned binding has every field
 * non-null. The binding wires no listeners and starts nothing; it only collects references.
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

import com.google.android.gms.maps.MapView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;

import net.alvedor.repcamp.R;

public final class AroundMeFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView distanceLabel;

  @NonNull
  public final MaterialCardView filtersContainer;

  @NonNull
  public final ImageView goToMyLocation;

  @NonNull
  public final MaterialCardView location;

  @NonNull
  public final ImageView mapType;

  @NonNull
  public final MaterialCardView mapTypeContainer;

  /**
   * Only a reference is held here. A MapView shows nothing until its host forwards lifecycle calls
   * such as onCreate and onResume to it, and nothing in this binding does so.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final MaterialCardView myLocationContainer;

  /**
   * A Material Slider; this binding sets neither its value range nor its step.
   */
  @NonNull
  public final Slider percentageBar;

  @NonNull
  public final MaterialCardView showList;

  private AroundMeFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView distanceLabel, @NonNull MaterialCardView filtersContainer,
      @NonNull ImageView goToMyLocation, @NonNull MaterialCardView location,
      @NonNull ImageView mapType, @NonNull MaterialCardView mapTypeContainer,
      @NonNull MapView mapView, @NonNull MaterialCardView myLocationContainer,
      @NonNull Slider percentageBar, @NonNull MaterialCardView showList) {
    this.rootView = rootView;
    this.distanceLabel = distanceLabel;
    this.filtersContainer = filtersContainer;
    this.goToMyLocation = goToMyLocation;
    this.location = location;
    this.mapType = mapType;
    this.mapTypeContainer = mapTypeContainer;
    this.mapView = mapView;
    this.myLocationContainer = myLocationContainer;
    this.percentageBar = percentageBar;
    this.showList = showList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AroundMeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AroundMeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's root, and passing parent still
    // lets it build layout parameters that match parent's type.
    View root = inflater.inflate(R.layout.around_me_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AroundMeFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id naming it. Example: if the layout lacks
    // both mapView and show_list, the mapView check, seventh in order, breaks first and the
    // message names R.id.mapView.
    missingId: {
      id = R.id.distance_label;
      TextView distanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (distanceLabel == null) {
        break missingId;
      }

      id = R.id.filters_container;
      MaterialCardView filtersContainer = ViewBindings.findChildViewById(rootView, id);
      if (filtersContainer == null) {
        break missingId;
      }

      id = R.id.go_to_my_location;
      ImageView goToMyLocation = ViewBindings.findChildViewById(rootView, id);
      if (goToMyLocation == null) {
        break missingId;
      }

      id = R.id.location;
      MaterialCardView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.map_type;
      ImageView mapType = ViewBindings.findChildViewById(rootView, id);
      if (mapType == null) {
        break missingId;
      }

      id = R.id.map_type_container;
      MaterialCardView mapTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapTypeContainer == null) {
        break missingId;
      }

      // The layout must keep the id mapView exactly as it is; renaming it makes bind fail at this
      // check.
      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.my_location_container;
      MaterialCardView myLocationContainer = ViewBindings.findChildViewById(rootView, id);
      if (myLocationContainer == null) {
        break missingId;
      }

      id = R.id.percentage_bar;
      Slider percentageBar = ViewBindings.findChildViewById(rootView, id);
      if (percentageBar == null) {
        break missingId;
      }

      id = R.id.show_list;
      MaterialCardView showList = ViewBindings.findChildViewById(rootView, id);
      if (showList == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order. Several of them share the
      // MaterialCardView type, so swapping two would still compile but would bind the wrong views.
      return new AroundMeFragmentBinding((ConstraintLayout) rootView, distanceLabel,
          filtersContainer, goToMyLocation, location, mapType, mapTypeContainer, mapView,
          myLocationContainer, percentageBar, showList);
    }
    // getResourceName turns the integer id back into its qualified resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
