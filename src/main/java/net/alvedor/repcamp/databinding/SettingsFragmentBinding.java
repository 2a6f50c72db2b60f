/*
 * Gives typed access to the settings_fragment layout, keeping 31 child views in final fields
 * beside the ConstraintLayout root: 20 TextViews, three MaterialSwitch views, three TableRows,
 * four TableLayouts and one LinearLayout. Either inflate overload inflates the layout and passes
 * the view to bind. bind looks up every child by ID in a fixed order, stops at the first missing
 * one and throws naming it; otherwise it casts the root and hands all views to the private
 * constructor. A binding thus exists only with every field non-null, so callers reach each
 * settings view without null checks.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;

import net.alvedor.repcamp.R;

public final class SettingsFragmentBinding implements ViewBinding {
  /**
   * Root of the inflated layout, handed out only through getRoot, which keeps its ConstraintLayout
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView aKA;

  @NonNull
  public final TextView apiUrl;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final TextView company;

  @NonNull
  public final TextView contact;

  /**
   * contactsDisplayOrder, contactsOrder and goToSyncParamsBtt are typed as TableRow. The views
   * with these IDs in the layout must therefore be TableRow or a subclass, or bind fails at their
   * lookup with ClassCastException.
   */
  @NonNull
  public final TableRow contactsDisplayOrder;

  @NonNull
  public final TableRow contactsOrder;

  /**
   * darkMode, rememberPwd and syncAlllMedia are the three MaterialSwitch views, so callers use the
   * switch's own API on these fields without casting.
   */
  @NonNull
  public final MaterialSwitch darkMode;

  @NonNull
  public final TextView dataBaseVersion;

  @NonNull
  public final TextView defaultSignature;

  @NonNull
  public final TextView fullSync;

  @NonNull
  public final TextView fullSyncImages;

  @NonNull
  public final TableRow goToSyncParamsBtt;

  @NonNull
  public final TextView privacy;

  @NonNull
  public final MaterialSwitch rememberPwd;

  @NonNull
  public final TextView repEmail;

  @NonNull
  public final TextView repId;

  @NonNull
  public final TextView repName;

  @NonNull
  public final TextView resetPass;

  @NonNull
  public final MaterialSwitch syncAlllMedia;

  @NonNull
  public final TextView syncDate;

  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final TableLayout tableLayout2;

  /**
   * tableLayout3 is typed as LinearLayout, unlike its four TableLayout siblings. Because
   * TableLayout extends LinearLayout, a TableLayout at this ID would still pass the lookup, but
   * the field would keep the wider type.
   */
  @NonNull
  public final LinearLayout tableLayout3;

  @NonNull
  public final TableLayout tableLayout4;

  @NonNull
  public final TableLayout tableLayout5;

  @NonNull
  public final TextView title1;

  @NonNull
  public final TextView title2;

  @NonNull
  public final TextView title3;

  @NonNull
  public final TextView titleAccounts;

  @NonNull
  public final TextView webUrl;

  /**
   * Takes the root and the 31 views by position. Many neighbouring parameters share the TextView
   * type, so swapping two arguments in the call from bind still compiles yet ties each field to
   * the other view. The argument list in bind must track this parameter order exactly.
   */
  private SettingsFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView aKA,
      @NonNull TextView apiUrl, @NonNull TextView appVersion, @NonNull TextView company,
      @NonNull TextView contact, @NonNull TableRow contactsDisplayOrder,
      @NonNull TableRow contactsOrder, @NonNull MaterialSwitch darkMode,
      @NonNull TextView dataBaseVersion, @NonNull TextView defaultSignature,
      @NonNull TextView fullSync, @NonNull TextView fullSyncImages,
      @NonNull TableRow goToSyncParamsBtt, @NonNull TextView privacy,
      @NonNull MaterialSwitch rememberPwd, @NonNull TextView repEmail, @NonNull TextView repId,
      @NonNull TextView repName, @NonNull TextView resetPass, @NonNull MaterialSwitch syncAlllMedia,
      @NonNull TextView syncDate, @NonNull TableLayout tableLayout, @NonNull TableLayout tableLayout2,
      @NonNull LinearLayout tableLayout3, @NonNull TableLayout tableLayout4,
      @NonNull TableLayout tableLayout5, @NonNull TextView title1, @NonNull TextView title2,
      @NonNull TextView title3, @NonNull TextView titleAccounts, @NonNull TextView webUrl) {
    this.rootView = rootView;
    this.aKA = aKA;
    this.apiUrl = apiUrl;
    this.appVersion = appVersion;
    this.company = company;
    this.contact = contact;
    this.contactsDisplayOrder = contactsDisplayOrder;
    this.contactsOrder = contactsOrder;
    this.darkMode = darkMode;
    this.dataBaseVersion = dataBaseVersion;
    this.defaultSignature = defaultSignature;
    this.fullSync = fullSync;
    this.fullSyncImages = fullSyncImages;
    this.goToSyncParamsBtt = goToSyncParamsBtt;
    this.privacy = privacy;
    this.rememberPwd = rememberPwd;
    this.repEmail = repEmail;
    this.repId = repId;
    this.repName = repName;
    this.resetPass = resetPass;
    this.syncAlllMedia = syncAlllMedia;
    this.syncDate = syncDate;
    this.tableLayout = tableLayout;
    this.tableLayout2 = tableLayout2;
    this.tableLayout3 = tableLayout3;
    this.tableLayout4 = tableLayout4;
    this.tableLayout5 = tableLayout5;
    this.title1 = title1;
    this.title2 = title2;
    this.title3 = title3;
    this.titleAccounts = titleAccounts;
    this.webUrl = webUrl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot build layout params for the root, so the root's layout_
    // attributes from the XML take effect only once the caller adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root instead of the parent, which is
    // the view bind needs, while the parent still supplies layout params. Attaching is done by
    // hand below, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      // Lookups run in alphabetical order of the ID names, so only the first missing view is
      // reported. For example, if dark_mode and web_url are both absent, the message names
      // dark_mode, and web_url surfaces only after that is fixed.
      id = R.id.a_k_a;
      // findChildViewById returns whatever view type the local asks for. A view with this ID but
      // of the wrong class therefore fails at this assignment with ClassCastException, not with
      // the missing-ID message.
      TextView aKA = ViewBindings.findChildViewById(rootView, id);
      if (aKA == null) {
        break missingId;
      }

      id = R.id.api_url;
      TextView apiUrl = ViewBindings.findChildViewById(rootView, id);
      if (apiUrl == null) {
        break missingId;
      }

      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.company;
      TextView company = ViewBindings.findChildViewById(rootView, id);
      if (company == null) {
        break missingId;
      }

      id = R.id.contact;
      TextView contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }

      id = R.id.contacts_display_order;
      TableRow contactsDisplayOrder = ViewBindings.findChildViewById(rootView, id);
      if (contactsDisplayOrder == null) {
        break missingId;
      }

      id = R.id.contacts_order;
      TableRow contactsOrder = ViewBindings.findChildViewById(rootView, id);
      if (contactsOrder == null) {
        break missingId;
      }

      id = R.id.dark_mode;
      MaterialSwitch darkMode = ViewBindings.findChildViewById(rootView, id);
      if (darkMode == null) {
        break missingId;
      }

      id = R.id.data_base_version;
      TextView dataBaseVersion = ViewBindings.findChildViewById(rootView, id);
      if (dataBaseVersion == null) {
        break missingId;
      }

      id = R.id.default_signature;
      TextView defaultSignature = ViewBindings.findChildViewById(rootView, id);
      if (defaultSignature == null) {
        break missingId;
      }

      id = R.id.full_sync;
      TextView fullSync = ViewBindings.findChildViewById(rootView, id);
      if (fullSync == null) {
        break missingId;
      }

      id = R.id.full_sync_images;
      TextView fullSyncImages = ViewBindings.findChildViewById(rootView, id);
      if (fullSyncImages == null) {
        break missingId;
      }

      id = R.id.go_to_sync_params_btt;
      TableRow goToSyncParamsBtt = ViewBindings.findChildViewById(rootView, id);
      if (goToSyncParamsBtt == null) {
        break missingId;
      }

      id = R.id.privacy;
      TextView privacy = ViewBindings.findChildViewById(rootView, id);
      if (privacy == null) {
        break missingId;
      }

      id = R.id.remember_pwd;
      MaterialSwitch rememberPwd = ViewBindings.findChildViewById(rootView, id);
      if (rememberPwd == null) {
        break missingId;
      }

      id = R.id.rep_email;
      TextView repEmail = ViewBindings.findChildViewById(rootView, id);
      if (repEmail == null) {
        break missingId;
      }

      id = R.id.rep_id;
      TextView repId = ViewBindings.findChildViewById(rootView, id);
      if (repId == null) {
        break missingId;
      }

      id = R.id.rep_name;
      TextView repName = ViewBindings.findChildViewById(rootView, id);
      if (repName == null) {
        break missingId;
      }

      id = R.id.reset_pass;
      TextView resetPass = ViewBindings.findChildViewById(rootView, id);
      if (resetPass == null) {
        break missingId;
      }

      id = R.id.sync_alll_media;
      MaterialSwitch syncAlllMedia = ViewBindings.findChildViewById(rootView, id);
      if (syncAlllMedia == null) {
        break missingId;
      }

      id = R.id.sync_date;
      TextView syncDate = ViewBindings.findChildViewById(rootView, id);
      if (syncDate == null) {
        break missingId;
      }

      id = R.id.tableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.tableLayout2;
      TableLayout tableLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout2 == null) {
        break missingId;
      }

      id = R.id.tableLayout3;
      LinearLayout tableLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout3 == null) {
        break missingId;
      }

      id = R.id.tableLayout4;
      TableLayout tableLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout4 == null) {
        break missingId;
      }

      id = R.id.tableLayout5;
      TableLayout tableLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout5 == null) {
        break missingId;
      }

      id = R.id.title1;
      TextView title1 = ViewBindings.findChildViewById(rootView, id);
      if (title1 == null) {
        break missingId;
      }

      id = R.id.title2;
      TextView title2 = ViewBindings.findChildViewById(rootView, id);
      if (title2 == null) {
        break missingId;
      }

      id = R.id.title3;
      TextView title3 = ViewBindings.findChildViewById(rootView, id);
      if (title3 == null) {
        break missingId;
      }

      id = R.id.title_accounts;
      TextView titleAccounts = ViewBindings.findChildViewById(rootView, id);
      if (titleAccounts == null) {
        break missingId;
      }

      id = R.id.web_url;
      TextView webUrl = ViewBindings.findChildViewById(rootView, id);
      if (webUrl == null) {
        break missingId;
      }

      // The root is cast only after all 31 child lookups succeed, so a root of another class
      // raises ClassCastException here. The argument order must match the constructor's parameter
      // order, since most neighbours share a type.
      return new SettingsFragmentBinding((ConstraintLayout) rootView, aKA, apiUrl, appVersion,
          company, contact, contactsDisplayOrder, contactsOrder, darkMode, dataBaseVersion,
          defaultSignature, fullSync, fullSyncImages, goToSyncParamsBtt, privacy, rememberPwd,
          repEmail, repId, repName, resetPass, syncAlllMedia, syncDate, tableLayout, tableLayout2,
          tableLayout3, tableLayout4, tableLayout5, title1, title2, title3, titleAccounts, webUrl);
    }
    // Turns the numeric ID into its full resource name, for example
    // "net.alvedor.repcamp:id/web_url", so the message names the view in the layout's own terms.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
