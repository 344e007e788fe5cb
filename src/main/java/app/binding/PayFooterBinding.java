/*
 * Binds a footer layout whose root is a ConstraintLayout holding a back button, a title, a
 * subtitle, a divider and a spacer. bind looks up the five children by id in a fixed order, casts
 * the root once they are all found, and stores the references through the private constructor. No
 * inflate method is offered, so the caller inflates the layout and passes its root. A missing
 * child raises a NullPointerException naming its resource.
 */
package app.binding;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.core.widgets.buttons.BackButtonView;

import res.ViewIds;

public final class PayFooterBinding implements ViewBinding {
  /**
   * Private and typed as ConstraintLayout, which getRoot returns unchanged so callers need no
   * cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BackButtonView backButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * Typed as plain View, so any view class with the divider id passes the lookup.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final Space spacerView;

  private PayFooterBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final BackButtonView backButton, @NonNull final TextView titleText,
      @NonNull final TextView subtitleText, @NonNull final View dividerView,
      @NonNull final Space spacerView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.dividerView = dividerView;
    this.spacerView = spacerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayFooterBinding bind(@NonNull final View rootView) {
    // Order is back button, title, subtitle, divider, spacer; id holds the current lookup's id, so
    // the exception names the first one absent, for example payFooterTitle when the back button
    // exists but the title does not.
    int id;
    missingId: {
      id = ViewIds.payFooterBackButton;
      final BackButtonView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.payFooterTitle;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.payFooterSubtitle;
      final TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The divider needs no particular type, yet it is still required: a null result breaks out
      // like any other lookup.
      id = ViewIds.payFooterDivider;
      final View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = ViewIds.payFooterSpacer;
      final Space spacerView = ViewBindings.findChildViewById(rootView, id);
      if (spacerView == null) {
        break missingId;
      }

      // Casting after all lookups means a root of the wrong type fails with ClassCastException
      // only once every child was found.
      return new PayFooterBinding((ConstraintLayout) rootView, backButton, titleText, subtitleText,
          dividerView, spacerView);
    }
    // Reached only through a break; the numeric id is resolved to its resource name for the
    // message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
