/*
 * Inflates the around_me_list_fragment layout and gathers its views into one immutable holder of
 * final fields. Both inflate overloads end in bind, which looks up each required child by id in a
 * fixed order. It either returns a fully populated instance or throws, so a caller never sees a
 * partly filled binding. The root LinearLayout is reused as bottomSheetContainer, so getRoot() and
 * that field are the same view object.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;
import net.alvedor.repcamp.ui.generic.bottomSheet.BottomSheetListView;

public final class AroundMeListFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomSheetContainer;

  @NonNull
  public final ConstraintLayout empty;

  @NonNull
  public final ImageView image;

  @NonNull
  public final BottomSheetListView list;

  @NonNull
  public final TextView titleEmpty;

  private AroundMeListFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheetContainer, @NonNull ConstraintLayout empty,
      @NonNull ImageView image, @NonNull BottomSheetListView list, @NonNull TextView titleEmpty) {
    this.rootView = rootView;
    this.bottomSheetContainer = bottomSheetContainer;
    this.empty = empty;
    this.image = image;
    this.list = list;
    this.titleEmpty = titleEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AroundMeListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent, so the inflated root gets no parent-derived layout params and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AroundMeListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attach false lets the inflater build layout params suited to
    // the parent, while attachment stays under this method's control; if attachToParent is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.around_me_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AroundMeListFragmentBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by its resource name.
    int id;
    missingId: {
      // No lookup here: the root itself is cast, so a root that is not a LinearLayout fails with
      // ClassCastException before any child is checked.
      LinearLayout bottomSheetContainer = (LinearLayout) rootView;

      id = R.id.empty;
      ConstraintLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.list;
      BottomSheetListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.title_empty;
      TextView titleEmpty = ViewBindings.findChildViewById(rootView, id);
      if (titleEmpty == null) {
        break missingId;
      }

      return new AroundMeListFragmentBinding((LinearLayout) rootView, bottomSheetContainer, empty,
          image, list, titleEmpty);
    }
    // Reached only through a break, so id still holds the id that failed; for example, if image is
    // absent, id equals R.id.image and the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
