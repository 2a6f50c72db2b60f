/*
 * Binds the lines list screen: a RelativeLayout root holding an empty-state FrameLayout, a
 * FloatingActionButton, a ListView, a title TextView and an included header row. Both inflate
 * overloads end in bind, and a successful bind is the only way to reach the private constructor.
 * bind checks each view in declaration order and stops at the first missing one with a
 * NullPointerException that names it. The header row is bound by
 * LineOfInterestListHeaderBinding.bind, so its three TextViews must be present as well.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.clans.fab.FloatingActionButton;

import net.alvedor.repcamp.R;

public final class LinesListFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout empty;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final LineOfInterestListHeaderBinding headerLine;

  @NonNull
  public final ListView linesList;

  @NonNull
  public final TextView titleEmpty;

  private LinesListFragmentBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout empty,
      @NonNull FloatingActionButton fab, @NonNull LineOfInterestListHeaderBinding headerLine,
      @NonNull ListView linesList, @NonNull TextView titleEmpty) {
    this.rootView = rootView;
    this.empty = empty;
    this.fab = fab;
    this.headerLine = headerLine;
    this.linesList = linesList;
    this.titleEmpty = titleEmpty;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinesListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinesListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes its layout params from parent but is attached only by the check below.
    // Calling with attachToParent true and a null parent fails at addView.
    View root = inflater.inflate(R.layout.lines_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinesListFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.empty;
      FrameLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.header_line;
      View headerLine = ViewBindings.findChildViewById(rootView, id);
      if (headerLine == null) {
        break missingId;
      }
      // If a TextView inside the header row is missing, LineOfInterestListHeaderBinding.bind
      // throws with that inner view's name. The exception is not caught here, so the linesList and
      // title_empty lookups never run.
      LineOfInterestListHeaderBinding binding_headerLine = LineOfInterestListHeaderBinding.bind(headerLine);

      id = R.id.linesList;
      ListView linesList = ViewBindings.findChildViewById(rootView, id);
      if (linesList == null) {
        break missingId;
      }

      id = R.id.title_empty;
      TextView titleEmpty = ViewBindings.findChildViewById(rootView, id);
      if (titleEmpty == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new LinesListFragmentBinding((RelativeLayout) rootView, empty, fab,
          binding_headerLine, linesList, titleEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
