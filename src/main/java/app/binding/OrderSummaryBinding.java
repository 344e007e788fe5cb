/*
 * Binds an order summary layout rooted in a ConstraintLayout: bind looks up a LinearLayout
 * container, a main pay button, an icon and three text labels, and the constructor stores them as
 * public final fields. Callers inflate the layout elsewhere and call bind with its root; getRoot
 * hands back that root. A missing child stops binding with a NullPointerException naming its id,
 * so no binding with null fields is built.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;

import resources.ViewIds;

public final class OrderSummaryBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final LinearLayout container;

  public final MainButton payButton;

  public final ImageView icon;

  public final TextView titleLabel;

  public final TextView subtitleLabel;

  public final TextView amountLabel;

  private OrderSummaryBinding(ConstraintLayout rootView, LinearLayout container,
      MainButton payButton, ImageView icon, TextView titleLabel, TextView subtitleLabel,
      TextView amountLabel) {
    this.rootView = rootView;
    this.container = container;
    this.payButton = payButton;
    this.icon = icon;
    this.titleLabel = titleLabel;
    this.subtitleLabel = subtitleLabel;
    this.amountLabel = amountLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderSummaryBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id.
    int id;
    // The container is looked up first and the amount label last, which decides which id is
    // reported when several views are missing. If the icon and the title are both absent, id is
    // ViewIds.orderIcon at the break.
    missingId: {
      id = ViewIds.orderContainer;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ViewIds.orderPayButton;
      MainButton payButton = ViewBindings.findChildViewById(rootView, id);
      if (payButton == null) {
        break missingId;
      }

      id = ViewIds.orderIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ViewIds.orderTitle;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = ViewIds.orderSubtitle;
      TextView subtitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (subtitleLabel == null) {
        break missingId;
      }

      id = ViewIds.orderAmount;
      TextView amountLabel = ViewBindings.findChildViewById(rootView, id);
      if (amountLabel == null) {
        break missingId;
      }

      // The views are passed in lookup order, and each must match its constructor parameter type.
      // The root cast fails with ClassCastException for a root that is not a ConstraintLayout.
      return new OrderSummaryBinding((ConstraintLayout) rootView, container, payButton, icon,
          titleLabel, subtitleLabel, amountLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
