/*
 * Binds one cell layout, R.layout.main_entity_cell, and exposes its twenty-five child views. These
 * are eleven TextViews, five ImageViews, four MaterialCardViews, two ConstraintLayouts, two plain
 * Views and one GridView. Both inflate overloads inflate the layout and hand the root to bind.
 * bind looks up every view by id and only then calls the private constructor, so a binding never
 * holds a partial set of views. The first id that cannot be found ends bind with a
 * NullPointerException naming that resource, and the later lookups are skipped.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class MainEntityCellBinding implements ViewBinding {
    /**
     * This is the same object bind was given, cast to ConstraintLayout, and getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Fields, constructor parameters and lookups in bind all follow the same alphabetical order of
     * the view ids. Adding a view means adding it to all three places and to the layout; otherwise
     * bind fails for the new id.
     */
    @NonNull
    public final ConstraintLayout additionalInfo;

    /**
     * Only the GridView reference is held here; this class sets no adapter on it.
     */
    @NonNull
    public final GridView assignedUsersList;

    /**
     * Declared as a plain View, so only View methods are available without a cast.
     */
    @NonNull
    public final View auxColorView;

    @NonNull
    public final MaterialCardView auxColorViewContainer;

    @NonNull
    public final TextView auxName;

    @NonNull
    public final TextView body;

    @NonNull
    public final ImageView bottomFarRightIcon;

    @NonNull
    public final ImageView bottomRightIcon;

    @NonNull
    public final MaterialCardView bottomRightIconCard;

    @NonNull
    public final TextView bottomRightInitials;

    @NonNull
    public final MaterialCardView cardView;

    @NonNull
    public final ConstraintLayout footer;

    @NonNull
    public final TextView headerLine;

    @NonNull
    public final ImageView ownerImage;

    @NonNull
    public final MaterialCardView ownerImageCard;

    @NonNull
    public final TextView ownerImageInitials;

    @NonNull
    public final TextView ownerLabel;

    @NonNull
    public final TextView ownerName;

    @NonNull
    public final View separator;

    @NonNull
    public final TextView status;

    @NonNull
    public final TextView subheader;

    @NonNull
    public final ImageView topFarRightIcon;

    @NonNull
    public final ImageView topRightIcon;

    @NonNull
    public final TextView topRightSubtitle;

    @NonNull
    public final TextView topRightTitle;

    /**
     * Private, so instances come only from bind after every lookup has succeeded. The constructor
     * stores the references as given without checking them.
     */
    private MainEntityCellBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout additionalInfo, @NonNull GridView assignedUsersList,
            @NonNull View auxColorView, @NonNull MaterialCardView auxColorViewContainer,
            @NonNull TextView auxName, @NonNull TextView body,
            @NonNull ImageView bottomFarRightIcon, @NonNull ImageView bottomRightIcon,
            @NonNull MaterialCardView bottomRightIconCard, @NonNull TextView bottomRightInitials,
            @NonNull MaterialCardView cardView, @NonNull ConstraintLayout footer,
            @NonNull TextView headerLine, @NonNull ImageView ownerImage,
            @NonNull MaterialCardView ownerImageCard, @NonNull TextView ownerImageInitials,
            @NonNull TextView ownerLabel, @NonNull TextView ownerName, @NonNull View separator,
            @NonNull TextView status, @NonNull TextView subheader,
            @NonNull ImageView topFarRightIcon, @NonNull ImageView topRightIcon,
            @NonNull TextView topRightSubtitle, @NonNull TextView topRightTitle) {
        // Each parameter goes into the field of the same name. The argument order in bind's return
        // must match this parameter order exactly, because many neighbours share a type and a swap
        // would still compile.
        this.rootView = rootView;
        this.additionalInfo = additionalInfo;
        this.assignedUsersList = assignedUsersList;
        this.auxColorView = auxColorView;
        this.auxColorViewContainer = auxColorViewContainer;
        this.auxName = auxName;
        this.body = body;
        this.bottomFarRightIcon = bottomFarRightIcon;
        this.bottomRightIcon = bottomRightIcon;
        this.bottomRightIconCard = bottomRightIconCard;
        this.bottomRightInitials = bottomRightInitials;
        this.cardView = cardView;
        this.footer = footer;
        this.headerLine = headerLine;
        this.ownerImage = ownerImage;
        this.ownerImageCard = ownerImageCard;
        this.ownerImageInitials = ownerImageInitials;
        this.ownerLabel = ownerLabel;
        this.ownerName = ownerName;
        this.separator = separator;
        this.status = status;
        this.subheader = subheader;
        this.topFarRightIcon = topFarRightIcon;
        this.topRightIcon = topRightIcon;
        this.topRightSubtitle = topRightSubtitle;
        this.topRightTitle = topRightTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the view that was passed to bind, which is the one inflate created when inflate
        // was used.
        return rootView;
    }

    @NonNull
    public static MainEntityCellBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent means the root gets no layout params from a parent and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainEntityCellBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false gives the root layout params from parent without adding
        // it, and the check below adds it when asked. When attachToParent is true, parent must be
        // non-null, because addView is called on it directly.
        View root = inflater.inflate(R.layout.main_entity_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainEntityCellBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // Lookups run in the same order as the field declarations. For a layout missing both
            // body and status, id ends as R.id.body, because body is checked first and the break
            // skips everything after it.
            id = R.id.additional_info;
            // findChildViewById searches the views below rootView, so an id carried only by the
            // root itself is not matched. A root that is not a ViewGroup makes this first lookup
            // fail, and bind reports additional_info.
            ConstraintLayout additionalInfo = ViewBindings.findChildViewById(rootView, id);
            if (additionalInfo == null) {
                break missingId;
            }

            id = R.id.assigned_users_list;
            // The result is cast to the declared type on assignment. A view with this id but
            // another type therefore throws ClassCastException instead of breaking out of the
            // block.
            GridView assignedUsersList = ViewBindings.findChildViewById(rootView, id);
            if (assignedUsersList == null) {
                break missingId;
            }

            id = R.id.aux_color_view;
            // Declared as View, so a view of any type with this id is accepted.
            View auxColorView = ViewBindings.findChildViewById(rootView, id);
            if (auxColorView == null) {
                break missingId;
            }

            id = R.id.aux_color_view_container;
            MaterialCardView auxColorViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (auxColorViewContainer == null) {
                break missingId;
            }

            id = R.id.aux_name;
            TextView auxName = ViewBindings.findChildViewById(rootView, id);
            if (auxName == null) {
                break missingId;
            }

            id = R.id.body;
            TextView body = ViewBindings.findChildViewById(rootView, id);
            if (body == null) {
                break missingId;
            }

            id = R.id.bottom_far_right_icon;
            ImageView bottomFarRightIcon = ViewBindings.findChildViewById(rootView, id);
            if (bottomFarRightIcon == null) {
                break missingId;
            }

            id = R.id.bottom_right_icon;
            ImageView bottomRightIcon = ViewBindings.findChildViewById(rootView, id);
            if (bottomRightIcon == null) {
                break missingId;
            }

            id = R.id.bottom_right_icon_card;
            MaterialCardView bottomRightIconCard = ViewBindings.findChildViewById(rootView, id);
            if (bottomRightIconCard == null) {
                break missingId;
            }

            id = R.id.bottom_right_initials;
            TextView bottomRightInitials = ViewBindings.findChildViewById(rootView, id);
            if (bottomRightInitials == null) {
                break missingId;
            }

            id = R.id.card_view;
            MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.footer;
            ConstraintLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = R.id.header_line;
            // The layout for the lines list screen binds the same id, header_line, as an included
            // header layout. Here it must be a single TextView instead.
            TextView headerLine = ViewBindings.findChildViewById(rootView, id);
            if (headerLine == null) {
                break missingId;
            }

            id = R.id.owner_image;
            ImageView ownerImage = ViewBindings.findChildViewById(rootView, id);
            if (ownerImage == null) {
                break missingId;
            }

            id = R.id.owner_image_card;
            MaterialCardView ownerImageCard = ViewBindings.findChildViewById(rootView, id);
            if (ownerImageCard == null) {
                break missingId;
            }

            id = R.id.owner_image_initials;
            TextView ownerImageInitials = ViewBindings.findChildViewById(rootView, id);
            if (ownerImageInitials == null) {
                break missingId;
            }

            id = R.id.owner_label;
            TextView ownerLabel = ViewBindings.findChildViewById(rootView, id);
            if (ownerLabel == null) {
                break missingId;
            }

            id = R.id.owner_name;
            TextView ownerName = ViewBindings.findChildViewById(rootView, id);
            if (ownerName == null) {
                break missingId;
            }

            id = R.id.separator;
            // Declared as View like auxColorView, so any view type with this id passes.
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            id = R.id.status;
            TextView status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            id = R.id.subheader;
            TextView subheader = ViewBindings.findChildViewById(rootView, id);
            if (subheader == null) {
                break missingId;
            }

            id = R.id.top_far_right_icon;
            ImageView topFarRightIcon = ViewBindings.findChildViewById(rootView, id);
            if (topFarRightIcon == null) {
                break missingId;
            }

            id = R.id.top_right_icon;
            ImageView topRightIcon = ViewBindings.findChildViewById(rootView, id);
            if (topRightIcon == null) {
                break missingId;
            }

            id = R.id.top_right_subtitle;
            TextView topRightSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (topRightSubtitle == null) {
                break missingId;
            }

            id = R.id.top_right_title;
            TextView topRightTitle = ViewBindings.findChildViewById(rootView, id);
            // This is the last lookup; reaching the return below means all twenty-five views were
            // found.
            if (topRightTitle == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout. The cast runs only after all lookups, so a
            // wrong root type with every child present ends in ClassCastException rather than the
            // NullPointerException below.
            return new MainEntityCellBinding((ConstraintLayout) rootView, additionalInfo,
                    assignedUsersList, auxColorView, auxColorViewContainer, auxName, body,
                    bottomFarRightIcon, bottomRightIcon, bottomRightIconCard, bottomRightInitials,
                    cardView, footer, headerLine, ownerImage, ownerImageCard, ownerImageInitials,
                    ownerLabel, ownerName, separator, status, subheader, topFarRightIcon,
                    topRightIcon, topRightSubtitle, topRightTitle);
        }
        // id holds the first failed lookup, giving a name such as
        // "net.alvedor.repcamp:id/top_right_title".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
