/*
 * Binds a loader screen whose root is a ConstraintLayout holding a logo, a back button, a close
 * image, a BoxLoaderView and two text views. bind looks up the six children by id in a fixed
 * order, casts the root once every lookup has succeeded, and stores the references through the
 * private constructor. There is no inflate method, so the caller inflates the layout and passes
 * its root in. A missing child stops the lookups and raises a NullPointerException naming that
 * child's resource.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.core.widgets.buttons.BackButtonView;
import com.yandex.pay.inapps.core.widgets.view.BoxLoaderView;

import res.ViewIds;

public final class LoaderScreenBinding implements ViewBinding {
  /**
   * Private and typed as ConstraintLayout; getRoot returns this narrower type, so callers can use
   * ConstraintLayout methods without casting.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final BackButtonView backButton;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final BoxLoaderView loaderView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  private LoaderScreenBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ImageView logoImage, @NonNull final BackButtonView backButton,
      @NonNull final ImageView closeImage, @NonNull final BoxLoaderView loaderView,
      @NonNull final TextView titleText, @NonNull final TextView subtitleText) {
    this.rootView = rootView;
    this.logoImage = logoImage;
    this.backButton = backButton;
    this.closeImage = closeImage;
    this.loaderView = loaderView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoaderScreenBinding bind(@NonNull final View rootView) {
    // Order is logo, back button, close image, loader, title, subtitle. If both the close image
    // and the title were missing, only the close image's id would be reported, because the block
    // is left at the first failure.
    int id;
    missingId: {
      id = ViewIds.loaderScreenLogo;
      final ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = ViewIds.loaderScreenBackButton;
      final BackButtonView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.loaderScreenCloseImage;
      final ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = ViewIds.loaderScreenLoader;
      // The loader is found like any other child and is required; a layout without it cannot be
      // bound.
      final BoxLoaderView loaderView = ViewBindings.findChildViewById(rootView, id);
      if (loaderView == null) {
        break missingId;
      }

      id = ViewIds.loaderScreenTitle;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.loaderScreenSubtitle;
      final TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The cast runs only after all six lookups succeed, so a wrongly typed root surfaces as
      // ClassCastException rather than as a missing-view error.
      return new LoaderScreenBinding((ConstraintLayout) rootView, logoImage, backButton, closeImage,
          loaderView, titleText, subtitleText);
    }
    // Reached only through a break, while id still holds the failed lookup's id; getResourceName
    // makes the message readable.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
