/*
 * Turns an already inflated view tree into typed references: bind looks up a back button, a main
 * action button and a recycler list under the given root, then hands them with the root to the
 * private constructor. There is no inflate method here, so callers inflate the layout themselves.
 * Any failed lookup ends in a NullPointerException that names the missing resource.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.core.widgets.buttons.BackButtonView;
import com.yandex.pay.inapps.core.widgets.buttons.main.MainButton;

import resources.ViewIds;

public final class ActionListBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final BackButtonView backButton;

  public final MainButton actionButton;

  public final RecyclerView itemList;

  private ActionListBinding(ConstraintLayout rootView, BackButtonView backButton,
      MainButton actionButton, RecyclerView itemList) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.actionButton = actionButton;
    this.itemList = itemList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionListBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id.
    int id;
    // Lookups run in a fixed order and stop at the first null, so only one id is reported. For
    // example, if the back button is found but the action button is absent, id holds
    // ViewIds.actionListButton when the message is built.
    missingId: {
      id = ViewIds.actionListBackButton;
      BackButtonView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ViewIds.actionListButton;
      MainButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.actionListItems;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      return new ActionListBinding((ConstraintLayout) rootView, backButton, actionButton, itemList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
