/*
 * Wraps a one-label layout: inflate builds it from BackendErrorBindings.hint, optionally adds it
 * to a parent, and then calls bind, which finds the single text label and pairs it with the
 * LinearLayout root.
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

import resources.BackendErrorBindings;
import resources.ViewIds;

public final class HintBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView hintLabel;

  private HintBinding(LinearLayout rootView, TextView hintLabel) {
    this.rootView = rootView;
    this.hintLabel = hintLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HintBinding bind(@NonNull View rootView) {
    int id = ViewIds.hintLabel;
    TextView hintLabel = ViewBindings.findChildViewById(rootView, id);
    if (hintLabel == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new HintBinding((LinearLayout) rootView, hintLabel);
  }

  @NonNull
  public static HintBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout parameters without adding the
    // view. When attachToParent is true the view is added explicitly, which needs a non-null
    // parent because addView is called on it.
    View root = inflater.inflate(BackendErrorBindings.hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
