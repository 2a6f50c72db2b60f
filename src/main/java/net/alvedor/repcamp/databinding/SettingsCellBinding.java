/*
 * Gives typed access to the settings_cell layout by inflating it, or taking a view already
 * inflated, and finding its arrow_icon, icon and title children by ID next to the ConstraintLayout
 * root. Both inflate overloads end in bind, and bind is the only caller of the private
 * constructor. A binding therefore exists only when every child was found and the root cast
 * succeeded, so callers can read the fields without null checks.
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

import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#settings_cell}. */
public final class SettingsCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.arrow_icon}. */
  @NonNull
  public final ImageView arrowIcon;

  /** The view at {@code R.id.icon}. */
  @NonNull
  public final ImageView icon;

  /** The view at {@code R.id.title}. */
  @NonNull
  public final TextView title;

  private SettingsCellBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ImageView arrowIcon,
      @NonNull ImageView icon,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.icon = icon;
    this.title = title;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsCellBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so the root's
    // layout_ attributes from the XML are not applied until the view is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsCellBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.arrow_icon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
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

      // The root is cast only after all three lookups succeed, so a root that is not a
      // ConstraintLayout fails here with ClassCastException rather than with the missing-ID
      // message.
      return new SettingsCellBinding((ConstraintLayout) rootView, arrowIcon, icon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
