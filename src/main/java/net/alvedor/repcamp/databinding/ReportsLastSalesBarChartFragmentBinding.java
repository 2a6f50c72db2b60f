/*
 * Wraps the reports_last_sales_bar_chart_fragment layout in typed references to nine of its views,
 * so callers can reach them without their own lookups. Either inflate overload builds the view
 * tree and hands its root to bind. bind can also be called on a tree inflated elsewhere. It
 * resolves each required id in turn and stores the results through the private constructor. A
 * missing view stops construction with a NullPointerException naming that id, so a returned
 * instance holds no null field.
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

import com.google.android.material.card.MaterialCardView;

import net.alvedor.repcamp.R;

public final class ReportsLastSalesBarChartFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as ConstraintLayout
   * rather than a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final MaterialCardView avatarCard;

  @NonNull
  public final TextView avatarInitials;

  @NonNull
  public final TextView complementaryText;

  @NonNull
  public final ImageView editBtt;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final MaterialCardView userContainer;

  /**
   * Private, so the only way to get an instance is through bind, which has already null-checked
   * every argument.
   */
  private ReportsLastSalesBarChartFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView avatar, @NonNull MaterialCardView avatarCard,
      @NonNull TextView avatarInitials, @NonNull TextView complementaryText,
      @NonNull ImageView editBtt, @NonNull RecyclerView list, @NonNull TextView subtitle,
      @NonNull TextView title, @NonNull MaterialCardView userContainer) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.avatarCard = avatarCard;
    this.avatarInitials = avatarInitials;
    this.complementaryText = complementaryText;
    this.editBtt = editBtt;
    this.list = list;
    this.subtitle = subtitle;
    this.title = title;
    this.userContainer = userContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportsLastSalesBarChartFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no ViewGroup to build layout params for the root, so
    // layout_ attributes on the root element are dropped until the caller supplies params when
    // adding it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportsLastSalesBarChartFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root rather than
    // parent, which is what bind needs, while parent still supplies matching layout params.
    // Because attaching is done by hand afterwards, attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.reports_last_sales_bar_chart_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportsLastSalesBarChartFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before each lookup, so after a break it still names the view that was
    // missing. For example, if avatar and avatar_card are found but avatar_initials is not, the
    // message ends with the resource name of avatar_initials.
    missingId: {
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.avatar_card;
      MaterialCardView avatarCard = ViewBindings.findChildViewById(rootView, id);
      if (avatarCard == null) {
        break missingId;
      }

      id = R.id.avatar_initials;
      TextView avatarInitials = ViewBindings.findChildViewById(rootView, id);
      if (avatarInitials == null) {
        break missingId;
      }

      id = R.id.complementary_text;
      TextView complementaryText = ViewBindings.findChildViewById(rootView, id);
      if (complementaryText == null) {
        break missingId;
      }

      id = R.id.edit_btt;
      ImageView editBtt = ViewBindings.findChildViewById(rootView, id);
      if (editBtt == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.user_container;
      MaterialCardView userContainer = ViewBindings.findChildViewById(rootView, id);
      if (userContainer == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast throws ClassCastException if the
      // bound root is not a ConstraintLayout.
      return new ReportsLastSalesBarChartFragmentBinding((ConstraintLayout) rootView, avatar,
          avatarCard, avatarInitials, complementaryText, editBtt, list, subtitle, title,
          userContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
