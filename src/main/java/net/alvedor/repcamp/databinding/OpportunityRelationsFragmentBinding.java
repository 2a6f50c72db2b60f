/*
 * Holds typed references for the opportunity_relations_fragment layout under a ConstraintLayout
 * root: five views whose ids start with empty_, a FloatingActionMenu and a RecyclerView. Each
 * inflate overload ends in bind. bind resolves the seven children in declaration order, stops at
 * the first absent one and throws an exception naming it. When all seven are found, it passes them
 * to the private constructor.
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

import com.github.clans.fab.FloatingActionMenu;

import net.alvedor.repcamp.R;

public final class OpportunityRelationsFragmentBinding implements ViewBinding {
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

  @NonNull
  public final ConstraintLayout emptyView;

  @NonNull
  public final FloatingActionMenu fab;

  /**
   * Here list is a RecyclerView, not a ListView, so the view under R.id.list in this layout must
   * be a RecyclerView for the assignment in bind to succeed.
   */
  @NonNull
  public final RecyclerView list;

  private OpportunityRelationsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyButtonTitle, @NonNull ImageView emptyImage,
      @NonNull TextView emptySubtitle, @NonNull TextView emptyTitle,
      @NonNull ConstraintLayout emptyView, @NonNull FloatingActionMenu fab,
      @NonNull RecyclerView list) {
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
  public static OpportunityRelationsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attach set to false, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpportunityRelationsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so layout params can be derived. Attach stays false and is handled
    // below, so root is the layout's own root.
    View root = inflater.inflate(R.layout.opportunity_relations_fragment, parent, false);
    // Requires a non-null parent when true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpportunityRelationsFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      // Lookups run in the same order as the fields. That order decides which id the error reports
      // when several are missing.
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
      FloatingActionMenu fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // Reached only after all seven lookups return non-null. The cast expects the layout's root
      // to be a ConstraintLayout.
      return new OpportunityRelationsFragmentBinding((ConstraintLayout) rootView, emptyButtonTitle,
          emptyImage, emptySubtitle, emptyTitle, emptyView, fab, list);
    }
    // getResourceName turns the int held in id into its full resource name, for example a
    // package-qualified name ending in id/fab, so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
