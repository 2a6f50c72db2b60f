/*
 * Turns the lead_detail_fragment layout into typed view references: inflate builds the tree and
 * passes its root to bind, which looks up fab and then list by id. bind either returns a binding
 * holding the root and both children or throws a NullPointerException naming the first id it could
 * not find, so a returned binding never has a null field.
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

/**
 * Binds lead_detail_fragment: a RelativeLayout with the detail ListView under list and a
 * FloatingActionMenu under fab.
 */
public final class LeadDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionMenu fab;

  @NonNull
  public final ListView list;

  /**
   * Private, and called only from bind after both lookups have succeeded.
   */
  private LeadDetailFragmentBinding(@NonNull RelativeLayout rootView, @NonNull FloatingActionMenu fab, @NonNull ListView list) {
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
  public static LeadDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeadDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only lends layout parameters; the optional
    // attach happens below, once.
    View root = inflater.inflate(R.layout.lead_detail_fragment, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent; the one-argument inflate avoids this by
      // passing null with false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeadDetailFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.fab;
      FloatingActionMenu fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new LeadDetailFragmentBinding((RelativeLayout) rootView, fab, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
