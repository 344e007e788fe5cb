/*
 * Binds the split-plans layout: two icons, an animated plans list, a divider, a switch, title and
 * subtitle texts and a discount view. inflate places the layout into a required parent and binds
 * that parent. bind looks the eight children up in a fixed order and builds the binding only when
 * every one is found; otherwise it throws and names the first missing id.
 */
package split.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.core.widgets.discounts.UserSplitDiscountView;
import com.yandex.pay.inapps.core.widgets.view.YPaySwitch;
import com.yandex.pay.inapps.feature.splitview.parts.list.SplitPlansAnimatedList;

import splitview.SplitViewIds;
import splitview.SplitViewLayouts;

public final class SplitPlansBinding implements ViewBinding {
	public final ImageView discountIcon;
	public final UserSplitDiscountView discountView;
	public final View divider;
	public final ImageView planIcon;
	public final SplitPlansAnimatedList plansList;
	public final TextView subtitleText;
	private final View rootView;
	public final YPaySwitch switchView;

	public final TextView titleText;

	/**
	 * Called only from bind. The parameters run planIcon, discountIcon, plansList, divider,
	 * switchView, titleText, subtitleText, discountView, which is the order bind passes them in,
	 * not the field order.
	 */
	private SplitPlansBinding(View view2Arg, ImageView imageView,
			ImageView imageView2, SplitPlansAnimatedList splitPlansAnimatedList, View view2,
			YPaySwitch yPaySwitch, TextView textView, TextView textView2,
			UserSplitDiscountView userSplitDiscountView) {
		this.rootView = view2Arg;
		this.planIcon = imageView;
		this.discountIcon = imageView2;
		this.plansList = splitPlansAnimatedList;
		this.divider = view2;
		this.switchView = yPaySwitch;
		this.titleText = textView;
		this.subtitleText = textView2;
		this.discountView = userSplitDiscountView;
	}

	@Override
	public View getRoot() {
		return this.rootView;
	}

	public static SplitPlansBinding bind(View view) {
		// Each step overwrites i before its lookup, so after a failed lookup i names the absent
		// view. For example, a missing divider leaves i at SplitViewIds.divider and skips
		// switchView and every lookup after it.
		int i = SplitViewIds.planIcon;
		ImageView imageView = ((ImageView) ViewBindings.findChildViewById(view, i));
		if (imageView != null) {
			i = SplitViewIds.discountIcon;
			ImageView imageView2 = ((ImageView) ViewBindings.findChildViewById(view, i));
			if (imageView2 != null) {
				i = SplitViewIds.plansList;
				SplitPlansAnimatedList splitPlansAnimatedList = ((SplitPlansAnimatedList) ViewBindings.findChildViewById(view, i));
				if (splitPlansAnimatedList != null) {
					i = SplitViewIds.divider;
					View view2 = ViewBindings.findChildViewById(view, i);
					if (view2 != null) {
						i = SplitViewIds.switchView;
						YPaySwitch yPaySwitch = ((YPaySwitch) ViewBindings.findChildViewById(view, i));
						if (yPaySwitch != null) {
							i = SplitViewIds.titleText;
							TextView textView = ((TextView) ViewBindings.findChildViewById(view, i));
							if (textView != null) {
								i = SplitViewIds.subtitleText;
								TextView textView2 = ((TextView) ViewBindings.findChildViewById(view, i));
								if (textView2 != null) {
									i = SplitViewIds.discountView;
									UserSplitDiscountView userSplitDiscountView = ((UserSplitDiscountView) ViewBindings.findChildViewById(view, i));
									if (userSplitDiscountView != null) {
										return new SplitPlansBinding(view, imageView, imageView2, splitPlansAnimatedList,
												view2, yPaySwitch, textView, textView2, userSplitDiscountView);
									}
								}
							}
						}
					}
				}
			}
		}
		// A missing view surfaces as a NullPointerException instead of a null result, so callers
		// never get a partly filled binding.
		throw new NullPointerException("Missing required view with ID: ".concat(
				view.getResources().getResourceName(i)));
	}

	public static SplitPlansBinding inflate(LayoutInflater layoutInflater,
			ViewGroup viewGroup) {
		if (viewGroup != null) {
			// This overload attaches the layout to the non-null parent, so the root stored in the
			// binding is the parent that was passed in.
			layoutInflater.inflate(SplitViewLayouts.splitPlans, viewGroup);
			return bind(viewGroup);
		}
		throw new NullPointerException("parent");
	}
}
