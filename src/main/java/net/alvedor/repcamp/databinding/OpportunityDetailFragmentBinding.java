/*
 * Holds typed references for the opportunity_detail_fragment layout: a RelativeLayout root, a
 * FloatingActionMenu and a ListView. inflate produces the root and hands it to bind, which
 * requires both children and throws an exception naming the first one that is absent.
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

public final class OpportunityDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionMenu fab;

  @NonNull
  public final ListView list;

  private OpportunityDetailFragmentBinding(@NonNull RelativeLayout rootView,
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
  public static OpportunityDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Behaves like the three-argument overload with no parent, so the root's layout params are
    // left to whoever adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpportunityDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of inflation so the value returned by inflate is always this layout's
    // root, which is what bind expects.
    View root = inflater.inflate(R.layout.opportunity_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpportunityDetailFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.fab;
      // Checked before list, so when both are missing the error names fab.
      FloatingActionMenu fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The cast means the layout's root must be a RelativeLayout, or a ClassCastException is
      // thrown here.
      return new OpportunityDetailFragmentBinding((RelativeLayout) rootView, fab, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
