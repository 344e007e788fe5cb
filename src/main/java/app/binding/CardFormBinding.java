/*
 * Binds a form made of a title, a first input, a subtitle and a second input. inflate places the
 * layout's views directly inside a caller-given parent and then binds that parent, so the
 * binding's root is the container itself, not a view the layout created. bind finds each child by
 * id in a fixed order and throws, naming the first missing id, if any is absent.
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

public final class CardFormBinding implements ViewBinding {
  /**
   * Typed as plain View because bind accepts any view as the root, including the parent container
   * passed in by inflate.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final EditText firstInput;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final EditText secondInput;

  private CardFormBinding(@NonNull final View rootView, @NonNull final TextView titleText,
      @NonNull final EditText firstInput, @NonNull final TextView subtitleText,
      @NonNull final EditText secondInput) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.firstInput = firstInput;
    this.subtitleText = subtitleText;
    this.secondInput = secondInput;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CardFormBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent) {
    // A parent is required because the views are inflated into it and it becomes the root; null
    // fails at once with a NullPointerException naming the parameter.
    if (parent == null) throw new NullPointerException("parent");
    // The two-argument inflate with a non-null root attaches the inflated views to parent; its
    // return value is ignored and parent itself is bound next.
    inflater.inflate(BackendErrorBindings.cardForm, parent);
    return bind(parent);
  }

  @NonNull
  public static CardFormBinding bind(@NonNull final View rootView) {
    // Lookups run title, first input, subtitle, second input. If both inputs were missing, only
    // the first input's id would be reported, since the block is left at the first failure.
    int id;
    missingId: {
      id = ViewIds.cardFormTitle;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.cardFormFirstInput;
      final EditText firstInput = ViewBindings.findChildViewById(rootView, id);
      if (firstInput == null) {
        break missingId;
      }

      id = ViewIds.cardFormSubtitle;
      final TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.cardFormSecondInput;
      final EditText secondInput = ViewBindings.findChildViewById(rootView, id);
      if (secondInput == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any View type is accepted as the root here.
      return new CardFormBinding(rootView, titleText, firstInput, subtitleText, secondInput);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
