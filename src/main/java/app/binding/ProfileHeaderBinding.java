/*
 * Binds a header layout: bind looks up seven views under a ConstraintLayout root (an icon at each
 * end, an avatar, a divider, a logo, a back button and a title) and keeps them as public final
 * fields. Its id constants overlap with PaymentSheetBinding, but here headerStartIcon fills
 * closeIcon and headerEndIcon fills badge, so the same id maps to different field names in the two
 * bindings. Callers inflate the layout themselves and then call bind.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.core.widgets.AvatarView;
import com.yandex.pay.inapps.core.widgets.buttons.BackButtonView;

import resources.ViewIds;

public final class ProfileHeaderBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView closeIcon;

  public final AvatarView avatar;

  public final View divider;

  public final ImageView logo;

  public final BackButtonView backButton;

  public final TextView title;

  public final ImageView badge;

  private ProfileHeaderBinding(ConstraintLayout rootView, ImageView closeIcon, AvatarView avatar,
      View divider, ImageView logo, BackButtonView backButton, TextView title, ImageView badge) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.avatar = avatar;
    this.divider = divider;
    this.logo = logo;
    this.backButton = backButton;
    this.title = title;
    this.badge = badge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileHeaderBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id.
    int id;
    // Lookups run from the start icon to the end icon. The first null leaves the block with id set
    // to that view's constant, for example ViewIds.headerLogo when the logo is missing, and the
    // remaining views are skipped.
    missingId: {
      id = ViewIds.headerStartIcon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = ViewIds.headerAvatar;
      AvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ViewIds.headerDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.headerLogo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = ViewIds.headerBackButton;
      BackButtonView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.headerTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds.headerEndIcon;
      ImageView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      return new ProfileHeaderBinding((ConstraintLayout) rootView, closeIcon, avatar, divider, logo,
          backButton, title, badge);
    }
    // Reached only through a break. The message is built from the resource name of the view that
    // was not found rather than from its raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
