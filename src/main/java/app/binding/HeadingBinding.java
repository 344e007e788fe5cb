/*
 * Wraps the cashback list's heading row. bind finds the headingLabel TextView under the given
 * root. inflate creates the row, attaches it to the parent only on request, and hands the new root
 * to bind.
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
 * The heading row of the cashback list (ypay_item_cashback_heading).
 */
public final class HeadingBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView headingLabel;

  private HeadingBinding(LinearLayout rootView, TextView headingLabel) {
    this.rootView = rootView;
    this.headingLabel = headingLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeadingBinding bind(@NonNull View rootView) {
    int id = R.id.headingLabel;
    TextView headingLabel = ViewBindings.findChildViewById(rootView, id);
    // A layout without the headingLabel id fails at bind time with a NullPointerException carrying
    // the resource name.
    if (headingLabel == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // This cast passes only when the root is a LinearLayout; otherwise ClassCastException is
    // thrown.
    return new HeadingBinding((LinearLayout) rootView, headingLabel);
  }

  @NonNull
  public static HeadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps inflate returning the row root; the addView below attaches it and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.ypay_item_cashback_heading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
