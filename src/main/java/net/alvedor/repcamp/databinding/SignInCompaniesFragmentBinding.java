/*
 * Gives typed access to the sign_in_companies_fragment layout, beside the ConstraintLayout root:
 * TextViews at endpoint, title and user_name, a ListView at list, an ImageView at user_avatar and
 * a plain View at separator. Either inflate overload inflates the layout and passes the result to
 * bind. bind checks the six IDs in alphabetical order and throws naming the first one missing;
 * otherwise it casts the root and builds the binding. Since the constructor is private and called
 * only from bind, every field of a binding is non-null.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#sign_in_companies_fragment}. */
public final class SignInCompaniesFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.endpoint}. */
  @NonNull
  public final TextView endpoint;

  /** The view at {@code R.id.list}. */
  @NonNull
  public final ListView list;

  /** The view at {@code R.id.separator}. */
  @NonNull
  public final View separator;

  /** The view at {@code R.id.title}. */
  @NonNull
  public final TextView title;

  /** The view at {@code R.id.user_avatar}. */
  @NonNull
  public final ImageView userAvatar;

  /** The view at {@code R.id.user_name}. */
  @NonNull
  public final TextView userName;

  /**
   * endpoint, title and userName share the TextView type, so the argument order in bind must
   * follow this parameter order exactly. A swap compiles and silently crosses the fields.
   */
  private SignInCompaniesFragmentBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull TextView endpoint,
      @NonNull ListView list,
      @NonNull View separator,
      @NonNull TextView title,
      @NonNull ImageView userAvatar,
      @NonNull TextView userName) {
    this.rootView = rootView;
    this.endpoint = endpoint;
    this.list = list;
    this.separator = separator;
    this.title = title;
    this.userAvatar = userAvatar;
    this.userName = userName;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInCompaniesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a container, so its layout_
    // attributes from the XML wait until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignInCompaniesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root for bind. The
    // manual addView below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.sign_in_companies_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInCompaniesFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    missingId: {
      id = R.id.endpoint;
      TextView endpoint = ViewBindings.findChildViewById(rootView, id);
      if (endpoint == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.separator;
      // The separator lookup asks only for View, so any view class with this ID passes. The typed
      // lookups around it throw ClassCastException when the class does not match.
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      ImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The root cast runs last, so a root that is not a ConstraintLayout throws
      // ClassCastException here even though every ID was found.
      return new SignInCompaniesFragmentBinding((ConstraintLayout) rootView, endpoint, list,
          separator, title, userAvatar, userName);
    }
    // id still holds the failed lookup, so the exception names that view, for example
    // "net.alvedor.repcamp:id/user_name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
