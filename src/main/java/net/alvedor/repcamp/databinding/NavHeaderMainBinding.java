/*
 * Holds typed references to the nav_header_main layout: a change-company text view, a company logo
 * image inside a card, the current company name text, and the root exposed a second time as
 * navMenuHeader. bind looks up the four children by id, throws on the first one missing, and then
 * reuses the root for the fifth field instead of searching for it. Construction happens only
 * through bind, so every field refers to a view inside this one inflated tree.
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

public final class NavHeaderMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView changeCompanyBtt;

  @NonNull
  public final ImageView companyLogo;

  @NonNull
  public final MaterialCardView companyLogoContainer;

  @NonNull
  public final TextView menuCurrentCompanyName;

  /**
   * This is the same object as rootView, so changes made through either reference affect a single
   * view.
   */
  @NonNull
  public final ConstraintLayout navMenuHeader;

  private NavHeaderMainBinding(@NonNull ConstraintLayout rootView,
                               @NonNull TextView changeCompanyBtt,
                               @NonNull ImageView companyLogo,
                               @NonNull MaterialCardView companyLogoContainer,
                               @NonNull TextView menuCurrentCompanyName,
                               @NonNull ConstraintLayout navMenuHeader) {
    this.rootView = rootView;
    this.changeCompanyBtt = changeCompanyBtt;
    this.companyLogo = companyLogo;
    this.companyLogoContainer = companyLogoContainer;
    this.menuCurrentCompanyName = menuCurrentCompanyName;
    this.navMenuHeader = navMenuHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavHeaderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the inflater returns this layout's root rather than parent;
    // parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.nav_header_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NavHeaderMainBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // Ids are checked in the order written; if company_logo and menu_current_company_name are
      // both missing, company_logo is the one reported.
      id = R.id.change_company_btt;
      TextView changeCompanyBtt = ViewBindings.findChildViewById(rootView, id);
      if (changeCompanyBtt == null) {
        break missingId;
      }

      id = R.id.company_logo;
      ImageView companyLogo = ViewBindings.findChildViewById(rootView, id);
      if (companyLogo == null) {
        break missingId;
      }

      id = R.id.company_logo_container;
      MaterialCardView companyLogoContainer = ViewBindings.findChildViewById(rootView, id);
      if (companyLogoContainer == null) {
        break missingId;
      }

      id = R.id.menu_current_company_name;
      TextView menuCurrentCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (menuCurrentCompanyName == null) {
        break missingId;
      }

      // The root layout itself is the nav menu header.
      ConstraintLayout navMenuHeader = (ConstraintLayout) rootView;

      // The root is passed twice because the child lookup searches only beneath rootView and would
      // never return the root itself.
      return new NavHeaderMainBinding((ConstraintLayout) rootView, changeCompanyBtt, companyLogo,
          companyLogoContainer, menuCurrentCompanyName, navMenuHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
