/*
 * Wraps a one-label layout: inflate builds it from BackendErrorBindings.title, optionally adds it
 * to a parent and calls bind, which finds the message label and pairs it with the LinearLayout
 * root.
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

public final class TitleBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView messageLabel;

  private TitleBinding(LinearLayout rootView, TextView messageLabel) {
    this.rootView = rootView;
    this.messageLabel = messageLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleBinding bind(@NonNull View rootView) {
    // With a single required view no labelled block is needed. A missing label throws directly
    // with its resource name, and a root that is not a LinearLayout fails at the later cast.
    int id = ViewIds.titleMessage;
    TextView messageLabel = ViewBindings.findChildViewById(rootView, id);
    if (messageLabel == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new TitleBinding((LinearLayout) rootView, messageLabel);
  }

  @NonNull
  public static TitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(BackendErrorBindings.title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
