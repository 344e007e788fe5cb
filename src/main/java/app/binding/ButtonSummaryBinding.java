/*
 * Exposes a layout whose root is a ConstraintLayout through typed fields for a back button, an
 * icon, a main button and two text views. bind looks up the five children by id in a fixed order,
 * casts the root and hands everything to the private constructor, which only stores references. No
 * inflate method is offered, so the caller must inflate the layout and pass its root to bind. The
 * binding holds no state beyond these references, so its fields stay valid only as long as that
 * view tree is in use.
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
import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;

import res.ViewIds;

public final class ButtonSummaryBinding implements ViewBinding {
  /**
   * Kept private and typed as ConstraintLayout; getRoot returns it with that narrower type, so
   * callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BackButtonView backButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final MainButton mainButton;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  private ButtonSummaryBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final BackButtonView backButton, @NonNull final ImageView iconImage,
      @NonNull final MainButton mainButton, @NonNull final TextView primaryText,
      @NonNull final TextView secondaryText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.iconImage = iconImage;
    this.mainButton = mainButton;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonSummaryBinding bind(@NonNull final View rootView) {
    // id is reassigned before every lookup, so when a break leaves the block it still holds the id
    // of the first view found missing. For example, if the back button is found but the icon is
    // not, the exception names buttonSummaryIcon's resource.
    int id;
    missingId: {
      id = ViewIds.buttonSummaryBackButton;
      final BackButtonView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.buttonSummaryIcon;
      final ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.buttonSummaryMainButton;
      final MainButton mainButton = ViewBindings.findChildViewById(rootView, id);
      if (mainButton == null) {
        break missingId;
      }

      id = ViewIds.buttonSummaryPrimaryText;
      final TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = ViewIds.buttonSummarySecondaryText;
      final TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed, so a root that is not a
      // ConstraintLayout fails here with ClassCastException rather than with the missing-view
      // error.
      return new ButtonSummaryBinding((ConstraintLayout) rootView, backButton, iconImage,
          mainButton, primaryText, secondaryText);
    }
    // Reached only through a break. getResourceName turns the numeric id into its readable
    // resource name for the message. The String may share the label's name because labels live in
    // a separate namespace.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
