/*
 * Binds a row made of a title text, an input field and a footer text. inflate puts the layout's
 * views straight into a required parent and then binds that parent, which becomes the root
 * returned by getRoot. bind finds the three children by id in order and throws with the first
 * missing id's resource name if one is absent.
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

public final class EditRowBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final TextView footerText;

  private EditRowBinding(@NonNull final View rootView, @NonNull final TextView titleText,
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
  public static EditRowBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent) {
    // Null is rejected up front with a NullPointerException naming the parameter, because the
    // parent both receives the views and serves as the root.
    if (parent == null) throw new NullPointerException("parent");
    // With a non-null root and no attach flag, inflate adds the new views to parent; the returned
    // view is not kept.
    inflater.inflate(BackendErrorBindings.editRow, parent);
    return bind(parent);
  }

  @NonNull
  public static EditRowBinding bind(@NonNull final View rootView) {
    // id always holds the id being looked up, so after a break it names the missing view, for
    // example editRowInput when the title exists but the input does not.
    int id;
    missingId: {
      id = ViewIds.editRowTitle;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.editRowInput;
      final EditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = ViewIds.editRowFooter;
      final TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // No cast is made on rootView, so a root of any View subclass is accepted.
      return new EditRowBinding(rootView, titleText, inputField, footerText);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
