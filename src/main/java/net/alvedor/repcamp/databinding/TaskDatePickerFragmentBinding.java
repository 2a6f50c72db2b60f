/*
 * Wraps the task_date_picker_fragment layout root without looking up any child views, so the
 * binding offers only getRoot. Both inflate overloads inflate the layout detached and pass the
 * result to bind, which rejects null and casts the root to ConstraintLayout.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import net.alvedor.repcamp.R;

public final class TaskDatePickerFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private TaskDatePickerFragmentBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskDatePickerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskDatePickerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.task_date_picker_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskDatePickerFragmentBinding bind(@NonNull View rootView) {
    // Casting null would succeed and store a null root, so this check rejects it instead, with the
    // parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TaskDatePickerFragmentBinding((ConstraintLayout) rootView);
  }
}
