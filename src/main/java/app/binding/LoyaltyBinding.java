/*
 * Wraps the cashback list's loyalty conditions row. bind locates the ypayTextLoyaltyConditions
 * TextView beneath the given root and pairs it with that root. inflate creates the row unattached,
 * adds it to the parent if asked, and then runs bind on it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.base.R;

/**
 * The loyalty conditions row of the cashback list (ypay_item_cashback_loyalty).
 */
public final class LoyaltyBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView ypayTextLoyaltyConditions;

  private LoyaltyBinding(LinearLayout rootView, TextView ypayTextLoyaltyConditions) {
    this.rootView = rootView;
    this.ypayTextLoyaltyConditions = ypayTextLoyaltyConditions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoyaltyBinding bind(@NonNull View rootView) {
    int id = R.id.ypayTextLoyaltyConditions;
    TextView ypayTextLoyaltyConditions = ViewBindings.findChildViewById(rootView, id);
    // If the conditions text view is absent, binding stops with a NullPointerException that names
    // the missing resource id.
    if (ypayTextLoyaltyConditions == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a LinearLayout, or this cast throws ClassCastException.
    return new LoyaltyBinding((LinearLayout) rootView, ypayTextLoyaltyConditions);
  }

  @NonNull
  public static LoyaltyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The row is inflated detached so its own root comes back. Attaching is done by hand below,
    // and a null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.ypay_item_cashback_loyalty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
