/*
 * Binds a sheet layout whose root is a ConstraintLayout holding a spacer, an icon, a divider, a
 * title, a subtitle and an input field. Unlike the merge-style inflate methods, inflate here
 * creates the layout as its own view and only optionally adds it to the parent, so the root is the
 * inflated view. bind casts that root, uses it both as the root and as contentLayout, then looks
 * up six children by id in order. Any missing child stops the lookups and throws with that child's
 * resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.BackendErrorBindings;
import res.ViewIds;

public final class InputSheetBinding implements ViewBinding {
  /**
   * Same object as contentLayout; bind passes the one cast root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Space spacerView;

  @NonNull
  public final ImageView iconImage;

  /**
   * Typed as plain View, so any view class carrying the divider id satisfies the lookup.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final EditText inputField;

  private InputSheetBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ConstraintLayout contentLayout, @NonNull final Space spacerView,
      @NonNull final ImageView iconImage, @NonNull final View dividerView,
      @NonNull final TextView titleText, @NonNull final TextView subtitleText,
      @NonNull final EditText inputField) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.spacerView = spacerView;
    this.iconImage = iconImage;
    this.dividerView = dividerView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.inputField = inputField;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputSheetBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attachToRoot is false, so the new view is built with layout params from parent when one is
    // given but is not added to it; the returned view, not parent, is what gets bound.
    final View root = inflater.inflate(BackendErrorBindings.inputSheet, parent, false);
    // When true the new root is appended to parent; when false the caller is left to attach it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputSheetBinding bind(@NonNull final View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before any missing-id check can run.
      final ConstraintLayout contentLayout = (ConstraintLayout) rootView;
      // id is set before each lookup, so after a break it names the first missing child, for
      // example inputSheetIcon if the spacer is present but the icon is not.
      id = ViewIds.inputSheetSpacer;
      final Space spacerView = ViewBindings.findChildViewById(rootView, id);
      if (spacerView == null) {
        break missingId;
      }

      id = ViewIds.inputSheetIcon;
      final ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.inputSheetDivider;
      final View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = ViewIds.inputSheetTitle;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.inputSheetSubtitle;
      final TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.inputSheetInput;
      final EditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      // contentLayout fills both the rootView and the contentLayout parameters, so getRoot() and
      // the contentLayout field refer to the same view.
      return new InputSheetBinding(contentLayout, contentLayout, spacerView, iconImage, dividerView,
          titleText, subtitleText, inputField);
    }
    // Reached only through a break; the numeric id is turned into its resource name for the
    // message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
