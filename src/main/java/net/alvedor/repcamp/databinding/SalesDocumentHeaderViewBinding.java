/*
 * Gives typed access to the views of the sales_document_header_view layout, where only total is
 * guaranteed. inflate creates the layout and hands its root to bind, and bind may also be called
 * on an existing view. Seven of the eight fields may be null after binding. Code that writes to
 * code, dto, price or the numbered text views has to check them first, while total is always set.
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

public final class SalesDocumentHeaderViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final TextView code;

  @Nullable
  public final TextView dto;

  @Nullable
  public final TextView price;

  @Nullable
  public final TextView textView19;

  @Nullable
  public final TextView textView20;

  @Nullable
  public final TextView textView21;

  @Nullable
  public final TextView textView22;

  @NonNull
  public final TextView total;

  private SalesDocumentHeaderViewBinding(@NonNull ConstraintLayout rootView, @Nullable TextView code,
      @Nullable TextView dto, @Nullable TextView price, @Nullable TextView textView19,
      @Nullable TextView textView20, @Nullable TextView textView21, @Nullable TextView textView22,
      @NonNull TextView total) {
    this.rootView = rootView;
    this.code = code;
    this.dto = dto;
    this.price = price;
    this.textView19 = textView19;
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
  public static SalesDocumentHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SalesDocumentHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only, and attaching is done separately. If attachToParent
    // is true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.sales_document_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SalesDocumentHeaderViewBinding bind(@NonNull View rootView) {
    // Only total is required; the other views may be absent.
    TextView code = ViewBindings.findChildViewById(rootView, R.id.code);
    // A missing optional view leaves its variable null, and that null is stored as it is in the
    // matching field.
    TextView dto = ViewBindings.findChildViewById(rootView, R.id.dto);
    TextView price = ViewBindings.findChildViewById(rootView, R.id.price);
    TextView textView19 = ViewBindings.findChildViewById(rootView, R.id.textView19);
    TextView textView20 = ViewBindings.findChildViewById(rootView, R.id.textView20);
    TextView textView21 = ViewBindings.findChildViewById(rootView, R.id.textView21);
    TextView textView22 = ViewBindings.findChildViewById(rootView, R.id.textView22);
    TextView total = ViewBindings.findChildViewById(rootView, R.id.total);
    // Unlike the other lookups, a missing total stops binding, and the message carries the full
    // resource name of R.id.total.
    if (total == null) {
      String missingId = rootView.getResources().getResourceName(R.id.total);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the layout root to be a ConstraintLayout; any other root fails with
    // ClassCastException.
    return new SalesDocumentHeaderViewBinding((ConstraintLayout) rootView, code, dto, price,
        textView19, textView20, textView21, textView22, total);
  }
}
