/*
 * Holds the views of the cashback list's date row. bind looks up the dateLabel child under a given
 * root and wraps both views. inflate builds the row from its layout, adds it to a parent only when
 * asked, then binds it.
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
 * The date heading row of the cashback list (ypay_item_cashback_date).
 */
public final class ExpirationDate implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView dateLabel;

  private ExpirationDate(LinearLayout rootView, TextView dateLabel) {
    this.rootView = rootView;
    this.dateLabel = dateLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExpirationDate bind(@NonNull View rootView) {
    int id = R.id.dateLabel;
    TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
    // A root without the dateLabel child fails here with a NullPointerException naming the missing
    // resource, instead of giving a binding with a null field.
    if (dateLabel == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root is cast to LinearLayout, so a root of any other type throws ClassCastException.
    return new ExpirationDate((LinearLayout) rootView, dateLabel);
  }

  @NonNull
  public static ExpirationDate inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with false returns the row's own root rather than the parent. With attachToParent
    // true the row is added below, and a null parent then throws.
    View root = inflater.inflate(R.layout.ypay_item_cashback_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
