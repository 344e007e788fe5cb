/*
 * Binds a loading placeholder made of a Flow helper, an icon, a badge, a label, a
 * ShimmerFrameLayout, three placeholder views and a caption. inflate puts the layout's views
 * straight into a required parent and binds that parent, which becomes the root. bind looks up
 * nine children by id in a fixed order and stores them through the private constructor. The first
 * child not found ends the lookups and raises a NullPointerException naming that child's resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;

import res.BackendErrorBindings;
import res.ViewIds;

public final class ShimmerPlaceholderBinding implements ViewBinding {
  /**
   * Plain View because the root is whichever container was handed to inflate or bind; no cast is
   * applied to it.
   */
  @NonNull
  private final View rootView;

  /**
   * Flow is a ConstraintLayout helper that positions other views it references; it is bound here
   * like any other child so callers can reach it.
   */
  @NonNull
  public final Flow flowLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final TextView labelText;

  /**
   * The shimmer container is only referenced here; this binding does not start or stop its
   * animation.
   */
  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  /**
   * The three placeholders are typed as plain View, so any view class with these ids satisfies the
   * lookups.
   */
  @NonNull
  public final View placeholderOne;

  @NonNull
  public final View placeholderTwo;

  @NonNull
  public final View placeholderThree;

  @NonNull
  public final TextView captionText;

  private ShimmerPlaceholderBinding(@NonNull final View rootView, @NonNull final Flow flowLayout,
      @NonNull final ImageView iconImage, @NonNull final ImageView badgeImage,
      @NonNull final TextView labelText, @NonNull final ShimmerFrameLayout shimmerLayout,
      @NonNull final View placeholderOne, @NonNull final View placeholderTwo,
      @NonNull final View placeholderThree, @NonNull final TextView captionText) {
    this.rootView = rootView;
    this.flowLayout = flowLayout;
    this.iconImage = iconImage;
    this.badgeImage = badgeImage;
    this.labelText = labelText;
    this.shimmerLayout = shimmerLayout;
    this.placeholderOne = placeholderOne;
    this.placeholderTwo = placeholderTwo;
    this.placeholderThree = placeholderThree;
    this.captionText = captionText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerPlaceholderBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent) {
    // The parent must be non-null because it receives the inflated views and is then bound as the
    // root.
    if (parent == null) throw new NullPointerException("parent");
    // The two-argument inflate with a non-null root attaches the views to parent; its return value
    // is not used.
    inflater.inflate(BackendErrorBindings.shimmerPlaceholder, parent);
    return bind(parent);
  }

  @NonNull
  public static ShimmerPlaceholderBinding bind(@NonNull final View rootView) {
    // id is updated before each of the nine lookups, so after a break it names the first missing
    // child, for example shimmerBadge when the flow and icon exist but the badge does not.
    int id;
    missingId: {
      // Flow is found by id like the real views, so a layout without it cannot be bound even
      // though it draws nothing itself.
      id = ViewIds.shimmerFlow;
      final Flow flowLayout = ViewBindings.findChildViewById(rootView, id);
      if (flowLayout == null) {
        break missingId;
      }

      id = ViewIds.shimmerIcon;
      final ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.shimmerBadge;
      final ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
      if (badgeImage == null) {
        break missingId;
      }

      id = ViewIds.shimmerLabel;
      final TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ViewIds.shimmerLayout;
      final ShimmerFrameLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }

      // All three placeholders are separate required lookups; missing any one of them stops
      // binding.
      id = ViewIds.shimmerPlaceholderOne;
      final View placeholderOne = ViewBindings.findChildViewById(rootView, id);
      if (placeholderOne == null) {
        break missingId;
      }

      id = ViewIds.shimmerPlaceholderTwo;
      final View placeholderTwo = ViewBindings.findChildViewById(rootView, id);
      if (placeholderTwo == null) {
        break missingId;
      }

      id = ViewIds.shimmerPlaceholderThree;
      final View placeholderThree = ViewBindings.findChildViewById(rootView, id);
      if (placeholderThree == null) {
        break missingId;
      }

      id = ViewIds.shimmerCaption;
      final TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any View type is accepted as the root.
      return new ShimmerPlaceholderBinding(rootView, flowLayout, iconImage, badgeImage, labelText,
          shimmerLayout, placeholderOne, placeholderTwo, placeholderThree, captionText);
    }
    // Reached only through a break; getResourceName turns the failed id into a readable name for
    // the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
