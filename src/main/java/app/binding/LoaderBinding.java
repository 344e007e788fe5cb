/*
 * Binds a loading screen layout: bind looks up two image views, a back button, a ConstraintLayout
 * overlay and a box loader view beneath the root, and gives them to the private constructor. The
 * root itself must also be a ConstraintLayout for the final cast. There is no inflate method, so
 * the caller does the inflation and passes the resulting root to bind.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.core.widgets.buttons.BackButtonView;
import com.yandex.pay.inapps.core.widgets.view.BoxLoaderView;

import resources.ViewIds;

public final class LoaderBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView logo;

  public final ImageView background;

  public final BackButtonView backButton;

  public final ConstraintLayout overlay;

  public final BoxLoaderView loader;

  private LoaderBinding(ConstraintLayout rootView, ImageView logo, ImageView background,
      BackButtonView backButton, ConstraintLayout overlay, BoxLoaderView loader) {
    this.rootView = rootView;
    this.logo = logo;
    this.background = background;
    this.backButton = backButton;
    this.overlay = overlay;
    this.loader = loader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoaderBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id.
    int id;
    // Five lookups run in the order logo, background, back button, overlay, loader. The first null
    // breaks out, so if both the background and the loader are missing, the message names only
    // ViewIds.loaderBackground.
    missingId: {
      id = ViewIds.loaderLogo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = ViewIds.loaderBackground;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = ViewIds.loaderBackButton;
      BackButtonView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.loaderOverlay;
      ConstraintLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = ViewIds.loaderView;
      BoxLoaderView loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      return new LoaderBinding((ConstraintLayout) rootView, logo, background, backButton, overlay,
          loader);
    }
    // getResourceName formats the numeric id as its package-qualified resource name, which is
    // easier to trace than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
