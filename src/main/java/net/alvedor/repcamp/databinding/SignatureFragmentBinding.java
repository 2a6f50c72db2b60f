/*
 * Gives typed access to the views of one inflated layout: two text inputs, a text input layout, a
 * button, a frame container and a toolbar. inflate creates the tree and hands it to bind. bind
 * finds all six children in a fixed order and throws on the first one that is absent. The returned
 * binding only exposes these views and the root, none of which are reassigned.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import net.alvedor.repcamp.R;

/**
 * Binding for R.layout.signature_fragment: a signer's name, a free text input, a clear button and the drawing area under a toolbar.
 */
public final class SignatureFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under R.id.clear_btt.
   */
  @NonNull
  public final MaterialButton clearBtt;

  /**
   * Found under R.id.contact_input; a separate view from input below.
   */
  @NonNull
  public final TextInputEditText contactInput;

  /**
   * Found under R.id.input; bound independently of inputLayout, so both ids must exist.
   */
  @NonNull
  public final TextInputEditText input;

  @NonNull
  public final TextInputLayout inputLayout;

  /**
   * Found under R.id.signature_container and typed as a plain FrameLayout.
   */
  @NonNull
  public final FrameLayout signatureContainer;

  /**
   * Found under R.id.toolbar, as a MaterialToolbar.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private; reached only from bind after every lookup has succeeded.
   */
  private SignatureFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton clearBtt, @NonNull TextInputEditText contactInput, @NonNull TextInputEditText input, @NonNull TextInputLayout inputLayout, @NonNull FrameLayout signatureContainer, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.clearBtt = clearBtt;
    this.contactInput = contactInput;
    this.input = input;
    this.inputLayout = inputLayout;
    this.signatureContainer = signatureContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignatureFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignatureFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching is done below only when requested.
    View root = inflater.inflate(R.layout.signature_fragment, parent, false);
    // Needs a non-null parent when true, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignatureFragmentBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so that after a break it names the view that was not
    // found.
    int id;
    // Any failed lookup breaks out of this block past the return and into the exception below.
    missingId: {
      id = R.id.clear_btt;
      MaterialButton clearBtt = ViewBindings.findChildViewById(rootView, id);
      if (clearBtt == null) {
        break missingId;
      }

      id = R.id.contact_input;
      TextInputEditText contactInput = ViewBindings.findChildViewById(rootView, id);
      if (contactInput == null) {
        break missingId;
      }

      id = R.id.input;
      TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.input_layout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.signature_container;
      FrameLayout signatureContainer = ViewBindings.findChildViewById(rootView, id);
      if (signatureContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all six views exist; throws ClassCastException if rootView is not a
      // ConstraintLayout.
      return new SignatureFragmentBinding((ConstraintLayout) rootView, clearBtt, contactInput, input, inputLayout, signatureContainer, toolbar);
    }
    // Example: if only the toolbar is missing, the first five lookups pass, id is left at
    // R.id.toolbar, and the message ends with id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
