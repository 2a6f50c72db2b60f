/*
 * Binds the contact detail layout, a RelativeLayout root with a FloatingActionMenu from the
 * com.github.clans.fab library and a ListView, to final fields. inflate passes the new tree to
 * bind, which checks fab, then list, and throws with the first missing id's name.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.clans.fab.FloatingActionMenu;

import net.alvedor.repcamp.R;

public final class ContactDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as that library's FloatingActionMenu, so the view with id fab must be one for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final FloatingActionMenu fab;

  @NonNull
  public final ListView list;

  private ContactDetailFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionMenu fab, @NonNull ListView list) {
    this.rootView = rootView;
    this.fab = fab;
    this.list = list;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the parent only shapes layout params, and attachment happens below if
    // requested.
    View root = inflater.inflate(R.layout.contact_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactDetailFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      FloatingActionMenu fab = ViewBindings.findChildViewById(rootView, R.id.fab);
      if (fab == null) {
        id = R.id.fab;
        break missingId;
      }
      ListView list = ViewBindings.findChildViewById(rootView, R.id.list);
      if (list == null) {
        id = R.id.list;
        break missingId;
      }
      // Both views are present here; the root cast requires a RelativeLayout.
      return new ContactDetailFragmentBinding((RelativeLayout) rootView, fab, list);
    }
    // Example: a layout with fab but no list fails at the second check, and the message ends in
    // id/list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
