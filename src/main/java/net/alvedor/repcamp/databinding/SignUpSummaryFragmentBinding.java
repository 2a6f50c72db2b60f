/*
 * Gives typed access to a layout holding two buttons and one text view. inflate builds the view
 * tree and passes it to bind, which looks the three children up in order and throws on the first
 * absent one. A successful bind returns a binding whose fields never change afterwards.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import net.alvedor.repcamp.R;

/** The binding of {@link R.layout#sign_up_summary_fragment}. */
public final class SignUpSummaryFragmentBinding implements ViewBinding {
  /**
   * The root passed to bind; getRoot returns it as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The view at {@code R.id.admin_console_btt}. */
  @NonNull
  public final MaterialButton adminConsoleBtt;

  /** The view at {@code R.id.sign_in_btt}. */
  @NonNull
  public final MaterialButton signInBtt;

  /** The view at {@code R.id.support}. */
  @NonNull
  public final TextView support;

  /**
   * Private; bind is the only caller and it passes only views it has already found.
   */
  private SignUpSummaryFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton adminConsoleBtt, @NonNull MaterialButton signInBtt, @NonNull TextView support) {
    this.rootView = rootView;
    this.adminConsoleBtt = adminConsoleBtt;
    this.signInBtt = signInBtt;
    this.support = support;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignUpSummaryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignUpSummaryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the root returned is always the inflated
    // layout's own top view.
    View root = inflater.inflate(R.layout.sign_up_summary_fragment, parent, false);
    // Requires a non-null parent; a null one makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignUpSummaryFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id names it in the exception below.
    int id;
    // Lookups run admin_console_btt, then sign_in_btt, then support; only the first missing one is
    // reported.
    missingId: {
      id = R.id.admin_console_btt;
      MaterialButton adminConsoleBtt = ViewBindings.findChildViewById(rootView, id);
      if (adminConsoleBtt == null) {
        break missingId;
      }

      id = R.id.sign_in_btt;
      MaterialButton signInBtt = ViewBindings.findChildViewById(rootView, id);
      if (signInBtt == null) {
        break missingId;
      }

      id = R.id.support;
      TextView support = ViewBindings.findChildViewById(rootView, id);
      if (support == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only after all three children are found.
      return new SignUpSummaryFragmentBinding((ConstraintLayout) rootView, adminConsoleBtt, signInBtt, support);
    }
    // For example, if sign_in_btt is missing, id still holds R.id.sign_in_btt, so the message ends
    // with id/sign_in_btt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
