/*
 * Binds the storage screen layout. inflate builds the tree from its resource and passes the root
 * to bind, which resolves six required children: four text views, a settings button and a Material
 * toolbar. bind keeps them in final fields beside the ConstraintLayout root. Any missing child
 * ends in an exception naming its id, so an instance always carries every view.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import net.alvedor.repcamp.R;

public final class StorageFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView freeSpace;

  @NonNull
  public final TextView header;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView minimunSpace;

  @NonNull
  public final Button settingsBtt;

  @NonNull
  public final MaterialToolbar toolbar;

  private StorageFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView freeSpace,
      @NonNull TextView header, @NonNull TextView message, @NonNull TextView minimunSpace,
      @NonNull Button settingsBtt, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.freeSpace = freeSpace;
    this.header = header;
    this.message = message;
    this.minimunSpace = minimunSpace;
    this.settingsBtt = settingsBtt;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StorageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root keeps no container layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StorageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag is forced to false, so attachment happens only through the
    // addView below; with attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.storage_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StorageFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.free_space;
      TextView freeSpace = ViewBindings.findChildViewById(rootView, id);
      if (freeSpace == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.minimun_space;
      TextView minimunSpace = ViewBindings.findChildViewById(rootView, id);
      if (minimunSpace == null) {
        break missingId;
      }

      id = R.id.settings_btt;
      Button settingsBtt = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtt == null) {
        break missingId;
      }

      // Lookups run in the order listed, so when several views are absent the exception names only
      // the first, for example free_space rather than toolbar.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; otherwise ClassCastException
      // is thrown before any binding exists.
      return new StorageFragmentBinding((ConstraintLayout) rootView, freeSpace, header, message,
          minimunSpace, settingsBtt, toolbar);
    }
    // At every break, id still holds the value of the failed lookup, and getResourceName expands
    // it into the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
