/*
 * Binds a payment sheet layout: bind looks up eight views under a ConstraintLayout root, namely a
 * main action button, a LinearLayout container, four header views (two icons, an avatar and a
 * divider), a recycler item list and a title label. The header ids are the same ViewIds.header
 * constants that ProfileHeaderBinding uses, with headerStartIcon stored as icon and headerEndIcon
 * as closeIcon. There is no inflate method; callers pass an inflated root to bind. A missing view
 * ends in a NullPointerException naming the first absent id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.core.widgets.AvatarView;
import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;

import resources.ViewIds;

public final class PaymentSheetBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final MainButton actionButton;

  public final LinearLayout container;

  public final ImageView icon;

  public final AvatarView avatar;

  /**
   * Typed as plain View, so the divider id may belong to any view class.
   */
  public final View divider;

  public final ImageView closeIcon;

  public final RecyclerView itemList;

  public final TextView titleLabel;

  private PaymentSheetBinding(ConstraintLayout rootView, MainButton actionButton,
      LinearLayout container, ImageView icon, AvatarView avatar, View divider, ImageView closeIcon,
      RecyclerView itemList, TextView titleLabel) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.container = container;
    this.icon = icon;
    this.avatar = avatar;
    this.divider = divider;
    this.closeIcon = closeIcon;
    this.itemList = itemList;
    this.titleLabel = titleLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentSheetBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id.
    int id;
    // Eight lookups in order share one id variable, which is reset before each lookup. If the
    // avatar is the first missing view, id equals ViewIds.headerAvatar when control leaves the
    // block, and the later views are never looked up.
    missingId: {
      id = ViewIds.paymentActionButton;
      MainButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.paymentContainer;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ViewIds.headerStartIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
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

      id = ViewIds.headerEndIcon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = ViewIds.paymentItemList;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = ViewIds.paymentTitle;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order, which matches the lookup order.
      // The cast requires the root to be a ConstraintLayout.
      return new PaymentSheetBinding((ConstraintLayout) rootView, actionButton, container, icon,
          avatar, divider, closeIcon, itemList, titleLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
