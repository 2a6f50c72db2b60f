/*
 * Gives typed access to the settings_detail_fragment layout, holding its list_pane RecyclerView
 * and title TextView beside the ConstraintLayout root. Either inflate overload inflates the layout
 * and hands the view to bind. bind finds both children, casts the root and builds the binding, or
 * throws naming the first ID it could not find.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#settings_detail_fragment}. */
public final class SettingsDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.list_pane}. */
  @NonNull
  public final RecyclerView listPane;

  /** The view at {@code R.id.title}. */
  @NonNull
  public final TextView title;

  private SettingsDetailFragmentBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull RecyclerView listPane,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.listPane = listPane;
    this.title = title;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent. The view is then added by hand when attachToParent is true, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.settings_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsDetailFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      // list_pane is checked before title, so if both are missing the message names list_pane.
      id = R.id.list_pane;
      RecyclerView listPane = ViewBindings.findChildViewById(rootView, id);
      if (listPane == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new SettingsDetailFragmentBinding((ConstraintLayout) rootView, listPane, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
