/*
 * Binds a layout holding three text labels (a title, a subtitle and an amount) under a
 * ConstraintLayout root. There are two ways in: inflate creates the view from
 * BackendErrorBindings.info and delegates to bind, or callers pass an existing root to bind
 * directly. Both paths share the same lookup and the same failure, a NullPointerException naming
 * the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import resources.BackendErrorBindings;
import resources.ViewIds;

public final class InfoBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView titleLabel;

  public final TextView subtitleLabel;

  public final TextView amountLabel;

  private InfoBinding(ConstraintLayout rootView, TextView titleLabel, TextView subtitleLabel,
      TextView amountLabel) {
    this.rootView = rootView;
    this.titleLabel = titleLabel;
    this.subtitleLabel = subtitleLabel;
    this.amountLabel = amountLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id.
    int id;
    // id is assigned before every lookup so that, after a break, it identifies the view that was
    // not found. With only the amount label absent, it holds ViewIds.infoAmount.
    missingId: {
      id = ViewIds.infoTitle;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = ViewIds.infoSubtitle;
      TextView subtitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (subtitleLabel == null) {
        break missingId;
      }

      id = ViewIds.infoAmount;
      TextView amountLabel = ViewBindings.findChildViewById(rootView, id);
      if (amountLabel == null) {
        break missingId;
      }

      return new InfoBinding((ConstraintLayout) rootView, titleLabel, subtitleLabel, amountLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static InfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent may be null here; it is only dereferenced when attachToParent is true.
    View root = inflater.inflate(BackendErrorBindings.info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
