/*
 * Wraps a FrameLayout root as a ViewBinding; bind looks up no children and exposes the root itself
 * a second time as contentFrame.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class FrameContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  private FrameContainerBinding(@NonNull final FrameLayout rootView,
      @NonNull final FrameLayout contentFrame) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameContainerBinding bind(@NonNull final View rootView) {
    // Null fails with a NullPointerException naming rootView before any cast is attempted.
    if (rootView == null) throw new NullPointerException("rootView");
    // The cast throws ClassCastException if rootView is not a FrameLayout; contentFrame and the
    // root are the same object.
    final FrameLayout contentFrame = (FrameLayout) rootView;
    return new FrameContainerBinding((FrameLayout) rootView, contentFrame);
  }
}
