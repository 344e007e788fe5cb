/*
 * Binds a split discount layout: bind looks up nine child views (six text labels, an icon, a
 * LinearLayout container and a discount view) and stores them with the root. Unlike the other
 * bindings here, the root is kept as a plain View with no cast. inflate adds the layout straight
 * into a required parent and then binds parent itself, so getRoot returns the parent passed to
 * inflate, not a view created by the inflater. A missing child still stops binding with a
 * NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.core.widgets.discounts.UserSplitDiscountView;

import resources.BackendErrorBindings;
import resources.ViewIds;

public final class SplitDiscountBinding implements ViewBinding {
  /**
   * Held as View because bind never casts it; it may be any view that contains the nine children.
   */
  private final View rootView;

  public final TextView primaryLabel;

  public final TextView secondaryLabel;

  public final ImageView icon;

  public final LinearLayout container;

  public final UserSplitDiscountView discountView;

  public final TextView amountLabel;

  public final TextView balanceLabel;

  public final TextView hintLabel;

  public final TextView footerLabel;

  private SplitDiscountBinding(View rootView, TextView primaryLabel, TextView secondaryLabel,
      ImageView icon, LinearLayout container, UserSplitDiscountView discountView,
      TextView amountLabel, TextView balanceLabel, TextView hintLabel, TextView footerLabel) {
    this.rootView = rootView;
    this.primaryLabel = primaryLabel;
    this.secondaryLabel = secondaryLabel;
    this.icon = icon;
    this.container = container;
    this.discountView = discountView;
    this.amountLabel = amountLabel;
    this.balanceLabel = balanceLabel;
    this.hintLabel = hintLabel;
    this.footerLabel = footerLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SplitDiscountBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id.
    int id;
    // Nine lookups run in a fixed order, and the first null leaves the block. With the discount
    // view missing, id is ViewIds.splitDiscountView and the four labels after it are not looked
    // up.
    missingId: {
      id = ViewIds.splitPrimaryLabel;
      TextView primaryLabel = ViewBindings.findChildViewById(rootView, id);
      if (primaryLabel == null) {
        break missingId;
      }

      id = ViewIds.splitSecondaryLabel;
      TextView secondaryLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondaryLabel == null) {
        break missingId;
      }

      id = ViewIds.splitIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ViewIds.splitContainer;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ViewIds.splitDiscountView;
      UserSplitDiscountView discountView = ViewBindings.findChildViewById(rootView, id);
      if (discountView == null) {
        break missingId;
      }

      id = ViewIds.splitAmountLabel;
      TextView amountLabel = ViewBindings.findChildViewById(rootView, id);
      if (amountLabel == null) {
        break missingId;
      }

      id = ViewIds.splitBalanceLabel;
      TextView balanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (balanceLabel == null) {
        break missingId;
      }

      id = ViewIds.splitHintLabel;
      TextView hintLabel = ViewBindings.findChildViewById(rootView, id);
      if (hintLabel == null) {
        break missingId;
      }

      id = ViewIds.splitFooterLabel;
      TextView footerLabel = ViewBindings.findChildViewById(rootView, id);
      if (footerLabel == null) {
        break missingId;
      }

      return new SplitDiscountBinding(rootView, primaryLabel, secondaryLabel, icon, container,
          discountView, amountLabel, balanceLabel, hintLabel, footerLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SplitDiscountBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is required because the layout is inflated into it and parent becomes the binding's
    // root. A null parent fails here with the message parent.
    if (parent == null) throw new NullPointerException("parent");
    // The two-argument inflate attaches the inflated views to parent, so bind then finds the
    // children under parent.
    inflater.inflate(BackendErrorBindings.splitDiscount, parent);
    return bind(parent);
  }
}
