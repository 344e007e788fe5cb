/*
 * Binds an inflated card list screen: bind finds a back button, a recycler list and a text label
 * under the root, and the constructor stores them as final fields for callers to use directly.
 * getRoot returns the same root view that bind received, typed as ConstraintLayout.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.core.widgets.buttons.BackButtonView;

import resources.ViewIds;

public final class CardListBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final BackButtonView backButton;

  public final RecyclerView cardList;

  public final TextView emptyLabel;

  private CardListBinding(ConstraintLayout rootView, BackButtonView backButton,
      RecyclerView cardList, TextView emptyLabel) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.cardList = cardList;
    this.emptyLabel = emptyLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardListBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id.
    int id;
    missingId: {
      id = ViewIds.cardListBackButton;
      BackButtonView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.cardList;
      RecyclerView cardList = ViewBindings.findChildViewById(rootView, id);
      if (cardList == null) {
        break missingId;
      }

      id = ViewIds.cardListEmptyLabel;
      TextView emptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (emptyLabel == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout root; any other root type throws
      // ClassCastException here even when all three children were found.
      return new CardListBinding((ConstraintLayout) rootView, backButton, cardList, emptyLabel);
    }
    // Reached only through a break, so id still holds the constant of the view that was not found,
    // and getResourceName turns it into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
