/*
 * Binds the main screen layout, whose root is an InterceptTouchConstraintLayout, to nineteen typed
 * child views: texts, an avatar, buttons, a payment-method carousel, a gradient, a tooltip, a
 * card, a host-app icon and nested layouts. bind looks each child up by id in one fixed sequence,
 * then casts the root and passes the root and all children to the private constructor, which only
 * stores them. There is no inflate method, so the caller inflates the layout itself and hands its
 * root to bind. The first child that cannot be found ends the lookups and raises a
 * NullPointerException carrying its resource name.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.base.presentation.views.popup.InterceptTouchConstraintLayout;
import com.yandex.pay.inapps.core.widgets.AvatarView;
import com.yandex.pay.inapps.core.widgets.buttons.BackButtonView;
import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;
import com.yandex.pay.inapps.core.widgets.buttons.main.SliderButton;
import com.yandex.pay.inapps.core.widgets.view.BlendingGradientView;
import com.yandex.pay.inapps.core.widgets.view.HostAppIconView;
import com.yandex.pay.inapps.core.widgets.view.TooltipView;
import com.yandex.pay.inapps.core.widgets.view.carousel.PaymentMethodCarouselView;

import res.ViewIds;

public final class MainScreenBinding implements ViewBinding {
  /**
   * Private and typed as InterceptTouchConstraintLayout; getRoot exposes that exact type, so
   * callers get the custom root without a cast.
   */
  @NonNull
  private final InterceptTouchConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final BackButtonView backButton;

  /**
   * A child layout found by id, separate from the root, unlike bindings where the root doubles as
   * the content layout.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final PaymentMethodCarouselView carouselView;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final LinearLayout linearContainer;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final BlendingGradientView gradientView;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final TooltipView tooltipView;

  @NonNull
  public final ImageView cardImage;

  /**
   * Also a ConstraintLayout, but looked up under its own id, so it is a different view from
   * contentLayout.
   */
  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final HostAppIconView hostIconView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final MainButton mainButton;

  @NonNull
  public final SliderButton sliderButton;

  @NonNull
  public final Space spacerView;

  private MainScreenBinding(@NonNull final InterceptTouchConstraintLayout rootView,
      @NonNull final TextView titleText, @NonNull final AvatarView avatarView,
      @NonNull final BackButtonView backButton, @NonNull final ConstraintLayout contentLayout,
      @NonNull final PaymentMethodCarouselView carouselView, @NonNull final ImageView logoImage,
      @NonNull final LinearLayout linearContainer, @NonNull final TextView subtitleText,
      @NonNull final BlendingGradientView gradientView, @NonNull final TextView priceText,
      @NonNull final FrameLayout overlayFrame, @NonNull final TooltipView tooltipView,
      @NonNull final ImageView cardImage, @NonNull final ConstraintLayout bottomLayout,
      @NonNull final HostAppIconView hostIconView, @NonNull final CardView cardView,
      @NonNull final MainButton mainButton, @NonNull final SliderButton sliderButton,
      @NonNull final Space spacerView) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.avatarView = avatarView;
    this.backButton = backButton;
    this.contentLayout = contentLayout;
    this.carouselView = carouselView;
    this.logoImage = logoImage;
    this.linearContainer = linearContainer;
    this.subtitleText = subtitleText;
    this.gradientView = gradientView;
    this.priceText = priceText;
    this.overlayFrame = overlayFrame;
    this.tooltipView = tooltipView;
    this.cardImage = cardImage;
    this.bottomLayout = bottomLayout;
    this.hostIconView = hostIconView;
    this.cardView = cardView;
    this.mainButton = mainButton;
    this.sliderButton = sliderButton;
    this.spacerView = spacerView;
  }

  /**
   * The covariant return type narrows ViewBinding's View return to the custom root type.
   */
  @Override
  @NonNull
  public InterceptTouchConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding bind(@NonNull final View rootView) {
    // id is reassigned before each of the nineteen lookups, so after a break it names the first
    // missing view in this order. For example, if the title, avatar and back button are found but
    // the content layout is not, the message carries mainScreenContent's resource name and no
    // later child is looked up.
    int id;
    missingId: {
      id = ViewIds.mainScreenTitle;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.mainScreenAvatar;
      final AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = ViewIds.mainScreenBackButton;
      final BackButtonView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The content layout is looked up by id like any leaf view; its own children are not bound
      // separately here, only the ids listed below.
      id = ViewIds.mainScreenContent;
      final ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.mainScreenCarousel;
      final PaymentMethodCarouselView carouselView = ViewBindings.findChildViewById(rootView, id);
      if (carouselView == null) {
        break missingId;
      }

      id = ViewIds.mainScreenLogo;
      final ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = ViewIds.mainScreenLinearContainer;
      final LinearLayout linearContainer = ViewBindings.findChildViewById(rootView, id);
      if (linearContainer == null) {
        break missingId;
      }

      id = ViewIds.mainScreenSubtitle;
      final TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.mainScreenGradient;
      final BlendingGradientView gradientView = ViewBindings.findChildViewById(rootView, id);
      if (gradientView == null) {
        break missingId;
      }

      // Only the view is bound here; the price text is set elsewhere through the public field.
      id = ViewIds.mainScreenPrice;
      final TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = ViewIds.mainScreenOverlay;
      final FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = ViewIds.mainScreenTooltip;
      final TooltipView tooltipView = ViewBindings.findChildViewById(rootView, id);
      if (tooltipView == null) {
        break missingId;
      }

      id = ViewIds.mainScreenCardImage;
      final ImageView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = ViewIds.mainScreenBottomLayout;
      final ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = ViewIds.mainScreenHostIcon;
      final HostAppIconView hostIconView = ViewBindings.findChildViewById(rootView, id);
      if (hostIconView == null) {
        break missingId;
      }

      id = ViewIds.mainScreenCard;
      final CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // Both the main button and the slider button are required, so the layout must contain both
      // ids even if only one is shown at a time.
      id = ViewIds.mainScreenMainButton;
      final MainButton mainButton = ViewBindings.findChildViewById(rootView, id);
      if (mainButton == null) {
        break missingId;
      }

      id = ViewIds.mainScreenSliderButton;
      final SliderButton sliderButton = ViewBindings.findChildViewById(rootView, id);
      if (sliderButton == null) {
        break missingId;
      }

      // Last lookup; a layout lacking only the spacer still fails, after eighteen successful
      // lookups, with mainScreenSpacer's name.
      id = ViewIds.mainScreenSpacer;
      final Space spacerView = ViewBindings.findChildViewById(rootView, id);
      if (spacerView == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a root of another type throws
      // ClassCastException here rather than the missing-view error.
      return new MainScreenBinding((InterceptTouchConstraintLayout) rootView, titleText,
          avatarView, backButton, contentLayout, carouselView, logoImage, linearContainer,
          subtitleText, gradientView, priceText, overlayFrame, tooltipView, cardImage, bottomLayout,
          hostIconView, cardView, mainButton, sliderButton, spacerView);
    }
    // Reached only through a break, with id still holding the failed lookup; getResourceName turns
    // it into a readable name for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
