/*
 * Binds a shimmer placeholder layout: bind looks up two plain placeholder views under a
 * ShimmerFrameLayout root, and inflate builds that layout from BackendErrorBindings.shimmer before
 * delegating to bind. The placeholders are typed only as View, so any view class carrying those
 * ids is accepted.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import resources.BackendErrorBindings;
import resources.ViewIds;

public final class ShimmerBinding implements ViewBinding {
  private final ShimmerFrameLayout rootView;

  public final View firstPlaceholder;

  public final View secondPlaceholder;

  private ShimmerBinding(ShimmerFrameLayout rootView, View firstPlaceholder,
      View secondPlaceholder) {
    this.rootView = rootView;
    this.firstPlaceholder = firstPlaceholder;
    this.secondPlaceholder = secondPlaceholder;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id.
    int id;
    // If the first placeholder is missing, id stays at ViewIds.shimmerFirstPlaceholder and the
    // second placeholder is never looked up.
    missingId: {
      id = ViewIds.shimmerFirstPlaceholder;
      View firstPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (firstPlaceholder == null) {
        break missingId;
      }

      id = ViewIds.shimmerSecondPlaceholder;
      View secondPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (secondPlaceholder == null) {
        break missingId;
      }

      return new ShimmerBinding((ShimmerFrameLayout) rootView, firstPlaceholder, secondPlaceholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ShimmerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false keeps the new view out of parent until the addView below. With
    // attachToParent true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(BackendErrorBindings.shimmer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
