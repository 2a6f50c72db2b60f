/*
 * Maps the lead_relations_fragment layout onto typed fields: inflate creates the view tree and
 * bind resolves seven required children in a fixed order before building the binding. The five
 * empty-state views, fab and list then come from one object, with the root kept private behind
 * getRoot. If any lookup returns null, bind stops at that id and throws with its resource name, so
 * no field of a returned binding is null.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.clans.fab.FloatingActionButton;

import net.alvedor.repcamp.R;

/**
 * Binds lead_relations_fragment: the lead's assigned reps in a RecyclerView under list, an empty
 * view and a FloatingActionButton under fab.
 */
public final class LeadRelationsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyButtonTitle;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final TextView emptySubtitle;

  @NonNull
  public final TextView emptyTitle;

  /**
   * The lookup result for empty_view is assigned to this type, so that view must be a
   * ConstraintLayout in the layout or bind fails with a cast error.
   */
  @NonNull
  public final ConstraintLayout emptyView;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final RecyclerView list;

  /**
   * Reached only from bind, after all seven lookups have returned non-null views.
   */
  private LeadRelationsFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView emptyButtonTitle, @NonNull ImageView emptyImage, @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle, @NonNull ConstraintLayout emptyView, @NonNull FloatingActionButton fab, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.emptyButtonTitle = emptyButtonTitle;
    this.emptyImage = emptyImage;
    this.emptySubtitle = emptySubtitle;
    this.emptyTitle = emptyTitle;
    this.emptyView = emptyView;
    this.fab = fab;
    this.list = list;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeadRelationsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeadRelationsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout parameters without adding the
    // root yet; the add below is the only attach.
    View root = inflater.inflate(R.layout.lead_relations_fragment, parent, false);
    if (attachToParent) {
      // Throws if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeadRelationsFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    // Lookups follow the field order, so if both empty_title and list are missing the message
    // names empty_title.
    missingId: {
      id = R.id.empty_button_title;
      TextView emptyButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyButtonTitle == null) {
        break missingId;
      }

      id = R.id.empty_image;
      ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.empty_subtitle;
      TextView emptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (emptySubtitle == null) {
        break missingId;
      }

      id = R.id.empty_title;
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.empty_view;
      ConstraintLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; any other root type ends in a ClassCastException
      // rather than the missing-view message.
      return new LeadRelationsFragmentBinding((ConstraintLayout) rootView, emptyButtonTitle, emptyImage, emptySubtitle, emptyTitle, emptyView, fab, list);
    }
    // id still holds the failed lookup here, and getResourceName turns it into the
    // package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
