/*
 * Binds a row with a title text, an input field and a footer text. inflate places the layout's
 * views inside a required parent and binds that parent as the root; bind finds the three children
 * by id, in order, and stores them. A missing child raises a NullPointerException whose message
 * gives that child's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.BackendErrorBindings;
import res.ViewIds;

public final class InputRowBinding implements ViewBinding {
  /**
   * Plain View, since the root may be whatever container was handed to inflate or bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final TextView footerText;

  private InputRowBinding(@NonNull final View rootView, @NonNull final TextView titleText,
      @NonNull final EditText inputField, @NonNull final TextView footerText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.inputField = inputField;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static InputRowBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent) {
    // The parent must be non-null because it receives the inflated views and is then bound as the
    // root.
    if (parent == null) throw new NullPointerException("parent");
    // The two-argument inflate attaches the views to parent; the returned view is discarded.
    inflater.inflate(BackendErrorBindings.inputRow, parent);
    return bind(parent);
  }

  @NonNull
  public static InputRowBinding bind(@NonNull final View rootView) {
    // Lookups run title, input, footer; id is updated before each, so the exception reports the
    // first absent view in that order.
    int id;
    missingId: {
      id = ViewIds.inputRowTitle;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.inputRowInput;
      final EditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = ViewIds.inputRowFooter;
      final TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The root is passed uncast, so no ClassCastException can arise from bind.
      return new InputRowBinding(rootView, titleText, inputField, footerText);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
