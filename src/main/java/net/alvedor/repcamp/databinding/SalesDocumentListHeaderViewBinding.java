/*
 * Gives typed access to the views of the sales_document_list_header_view layout, all of which are
 * optional. bind never fails because a child is missing: each absent id just leaves its field
 * null, so callers check every field before use. The two inflate methods create the layout and
 * pass its root to bind. SalesDocumentsFragmentBinding binds an included copy of this layout
 * through the same bind method.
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

import net.alvedor.repcamp.R;

public final class SalesDocumentListHeaderViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final TextView code;

  @Nullable
  public final TextView status;

  @Nullable
  public final TextView textView11;

  @Nullable
  public final TextView textView20;

  @Nullable
  public final TextView textView21;

  @Nullable
  public final TextView textView22;

  @Nullable
  public final TextView total;

  private SalesDocumentListHeaderViewBinding(@NonNull ConstraintLayout rootView,
      @Nullable TextView code, @Nullable TextView status, @Nullable TextView textView11,
      @Nullable TextView textView20, @Nullable TextView textView21, @Nullable TextView textView22,
      @Nullable TextView total) {
    this.rootView = rootView;
    this.code = code;
    this.status = status;
    this.textView11 = textView11;
    this.textView20 = textView20;
    this.textView21 = textView21;
    this.textView22 = textView22;
    this.total = total;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SalesDocumentListHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SalesDocumentListHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent but not attached by the inflater, so the later addView is the only
    // place the view is attached. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.sales_document_list_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SalesDocumentListHeaderViewBinding bind(@NonNull View rootView) {
    // All child views are optional.
    TextView code = ViewBindings.findChildViewById(rootView, R.id.code);
    // The lookups are independent, so their order does not matter, and a null result for one does
    // not stop the rest.
    TextView status = ViewBindings.findChildViewById(rootView, R.id.status);
    TextView textView11 = ViewBindings.findChildViewById(rootView, R.id.textView11);
    TextView textView20 = ViewBindings.findChildViewById(rootView, R.id.textView20);
    TextView textView21 = ViewBindings.findChildViewById(rootView, R.id.textView21);
    TextView textView22 = ViewBindings.findChildViewById(rootView, R.id.textView22);
    TextView total = ViewBindings.findChildViewById(rootView, R.id.total);

    // A root that is not a ConstraintLayout fails here with ClassCastException, not with a
    // missing-view message.
    return new SalesDocumentListHeaderViewBinding((ConstraintLayout) rootView, code, status,
        textView11, textView20, textView21, textView22, total);
  }
}
