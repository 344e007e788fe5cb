/*
 * Wraps a layout whose root is the plus points view itself: bind casts the root and stores that
 * one object as both the root and pointsView. inflate builds the view from
 * BackendErrorBindings.plusPoints and delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.yandex.pay.inapps.core.widgets.view.YandexPlusPointsView;

import resources.BackendErrorBindings;

public final class PlusPointsBinding implements ViewBinding {
  private final YandexPlusPointsView rootView;

  public final YandexPlusPointsView pointsView;

  private PlusPointsBinding(YandexPlusPointsView rootView, YandexPlusPointsView pointsView) {
    this.rootView = rootView;
    this.pointsView = pointsView;
  }

  @Override
  @NonNull
  public YandexPlusPointsView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlusPointsBinding bind(@NonNull View rootView) {
    // No child lookup happens here, so the only check is for a null root, reported as a
    // NullPointerException with the message rootView. A non-null root of another type fails at the
    // cast with ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    YandexPlusPointsView pointsView = (YandexPlusPointsView) rootView;

    return new PlusPointsBinding((YandexPlusPointsView) rootView, pointsView);
  }

  @NonNull
  public static PlusPointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(BackendErrorBindings.plusPoints, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
