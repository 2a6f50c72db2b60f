/*
 * Gives typed access to the floating action menu and the ListView of the case_detail_fragment
 * layout, under a RelativeLayout root. inflate creates the tree and passes it to bind, which
 * checks fab and then list and throws with the resource name of the first missing id.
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

public final class CaseDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionMenu fab;

  @NonNull
  public final ListView list;

  private CaseDetailFragmentBinding(@NonNull RelativeLayout rootView,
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
  public static CaseDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaseDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; it receives the view only when attachToParent is
    // true, and must then be non-null.
    View root = inflater.inflate(R.layout.case_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaseDetailFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // fab is looked up first, so when both ids are absent only fab is reported.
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

      // The RelativeLayout cast comes after the lookups; a root of another class throws
      // ClassCastException.
      return new CaseDetailFragmentBinding((RelativeLayout) rootView, fab, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
