/*
 * Gives typed access to the sign-in users layout: a ListView and an included layout wrapped in its
 * own SignInOtherUserViewBinding. bind looks up the include by id and binds it, then looks up the
 * list. If either is absent, it throws with the missing id's name.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#sign_in_users_fragment}. */
public final class SignInUsersFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.include}. */
  @NonNull
  public final SignInOtherUserViewBinding include;

  /** The view at {@code R.id.list}. */
  @NonNull
  public final ListView list;

  private SignInUsersFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull SignInOtherUserViewBinding include, @NonNull ListView list) {
    this.rootView = rootView;
    this.include = include;
    this.list = list;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInUsersFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInUsersFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sign_in_users_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInUsersFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id names it in the exception below.
    int id;
    missingId: {
      id = R.id.include;
      // Looked up as a plain View because SignInOtherUserViewBinding.bind casts it to
      // LinearLayout, so the included layout must have a LinearLayout root.
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      // The nested binding is created before the list is checked. If the list is missing, this
      // object is dropped when the exception is thrown.
      SignInOtherUserViewBinding binding_include = SignInOtherUserViewBinding.bind(include);

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      return new SignInUsersFragmentBinding((ConstraintLayout) rootView, binding_include, list);
    }
    // For example, with the include present but no list, id is still R.id.list and the message
    // ends in :id/list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
