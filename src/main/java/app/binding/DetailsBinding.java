/*
 * Binds an inflated details layout whose root is a LinearLayout. bind looks up a title label, a
 * ConstraintLayout info panel, a divider and four text labels, in that order, and the private
 * constructor keeps each as a public final field. The divider is typed only as View, so any view
 * class with that id is accepted. A single missing view stops binding with a NullPointerException
 * naming it, so no partial binding is ever returned.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import resources.ViewIds;

public final class DetailsBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView titleLabel;

  public final ConstraintLayout infoPanel;

  public final View divider;

  public final TextView primaryValue;

  public final TextView secondaryValue;

  public final TextView footerLabel;

  public final TextView noteLabel;

  private DetailsBinding(LinearLayout rootView, TextView titleLabel, ConstraintLayout infoPanel,
      View divider, TextView primaryValue, TextView secondaryValue, TextView footerLabel,
      TextView noteLabel) {
    this.rootView = rootView;
    this.titleLabel = titleLabel;
    this.infoPanel = infoPanel;
    this.divider = divider;
    this.primaryValue = primaryValue;
    this.secondaryValue = secondaryValue;
    this.footerLabel = footerLabel;
    this.noteLabel = noteLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailsBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id.
    int id;
    // Seven lookups share one id variable. After each assignment the null check either continues
    // or breaks out, so on failure id is the constant of the first absent view. For example, it is
    // ViewIds.detailsPrimaryValue when the title, panel and divider exist but the primary value
    // does not.
    missingId: {
      id = ViewIds.detailsTitle;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = ViewIds.detailsInfoPanel;
      ConstraintLayout infoPanel = ViewBindings.findChildViewById(rootView, id);
      if (infoPanel == null) {
        break missingId;
      }

      id = ViewIds.detailsDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.detailsPrimaryValue;
      TextView primaryValue = ViewBindings.findChildViewById(rootView, id);
      if (primaryValue == null) {
        break missingId;
      }

      id = ViewIds.detailsSecondaryValue;
      TextView secondaryValue = ViewBindings.findChildViewById(rootView, id);
      if (secondaryValue == null) {
        break missingId;
      }

      id = ViewIds.detailsFooter;
      TextView footerLabel = ViewBindings.findChildViewById(rootView, id);
      if (footerLabel == null) {
        break missingId;
      }

      id = ViewIds.detailsNote;
      TextView noteLabel = ViewBindings.findChildViewById(rootView, id);
      if (noteLabel == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new DetailsBinding((LinearLayout) rootView, titleLabel, infoPanel, divider,
          primaryValue, secondaryValue, footerLabel, noteLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
