/*
 * Holds typed references to the media_cell layout's card, download date text, download icon, file
 * icon, file size text and progress bar. Both inflate overloads build the view tree and pass its
 * root to bind, which finds every child by id and only then calls the private constructor. A
 * MediaCellBinding therefore exists only when all six children were found, and callers reach them
 * through the public final fields and the root through getRoot.
 */
package net.alvedor.repcamp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class MediaCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView downloadDate;

  @NonNull
  public final ImageView downloadIcon;

  @NonNull
  public final ImageView fileIcon;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so bind is its only caller, and bind passes only views it has already checked against
   * null.
   */
  private MediaCellBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialCardView cardView,
                           @NonNull TextView downloadDate, @NonNull ImageView downloadIcon,
                           @NonNull ImageView fileIcon, @NonNull TextView fileSize,
                           @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.downloadDate = downloadDate;
    this.downloadIcon = downloadIcon;
    this.fileIcon = fileIcon;
    this.fileSize = fileSize;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaCellBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout_ attributes take no effect until the caller places the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the inflater returns this layout's own root rather than
    // parent, while parent still supplies layout params; when attachToParent is true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.media_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaCellBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // findChildViewById is generic, so the cast happens at this assignment: a view with this id
      // but another class throws ClassCastException instead of reaching the break.
      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.download_date;
      TextView downloadDate = ViewBindings.findChildViewById(rootView, id);
      if (downloadDate == null) {
        break missingId;
      }

      id = R.id.download_icon;
      ImageView downloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (downloadIcon == null) {
        break missingId;
      }

      id = R.id.file_icon;
      ImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.file_size;
      TextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast fails even when every child was
      // found.
      return new MediaCellBinding((ConstraintLayout) rootView, cardView, downloadDate,
          downloadIcon, fileIcon, fileSize, progressBar);
    }
    // id still holds the last id tried; for example, if file_icon is absent the break leaves id at
    // R.id.file_icon and the message ends with a name of the form package:id/file_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
