/*
 * Binds the views of the split-details layout to typed fields. inflate adds the layout to a
 * required parent and passes that parent to bind. bind finds ten child views by id, one after
 * another, and stores them together with the root. A missing child ends the search and raises an
 * exception naming its id, so a binding only exists with every field set.
 */
package split.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.feature.splitview.parts.progress.SplitProgressView;

import splitview.SplitViewIds;
import splitview.SplitViewLayouts;

public final class SplitDetailsBinding implements ViewBinding {
	public final Barrier firstBarrier;
	public final TextView firstLabel;
	public final View firstSpacer;
	public final ImageView iconView;
	public final TextView fourthLabel;
	public final SplitProgressView progressView;
	/**
	 * Holds the view passed to bind; after inflate it is the parent group itself.
	 */
	private final View rootView;
	public final Barrier secondBarrier;
	public final TextView secondLabel;
	public final View secondSpacer;
	public final TextView thirdLabel;

	/**
	 * Only bind creates instances. The parameter order here differs from the field order, so bind
	 * must pass the views in exactly this sequence.
	 */
	private SplitDetailsBinding(View view2Arg, TextView textView,
			TextView textView2, Barrier barrier, Barrier barrier2, View view2,
			TextView textView3, View view3, TextView textView4,
			SplitProgressView splitProgressView, ImageView imageView) {
		this.rootView = view2Arg;
		this.firstLabel = textView;
		this.secondLabel = textView2;
		this.firstBarrier = barrier;
		this.secondBarrier = barrier2;
		this.firstSpacer = view2;
		this.thirdLabel = textView3;
		this.secondSpacer = view3;
		this.fourthLabel = textView4;
		this.progressView = splitProgressView;
		this.iconView = imageView;
	}

	@Override
	public View getRoot() {
		return this.rootView;
	}

	public static SplitDetailsBinding bind(View view) {
		// i always holds the id of the current lookup, so a null result is reported under that
		// exact id. For example, if firstSpacer is missing, i equals SplitViewIds.firstSpacer and
		// none of the later lookups run.
		int i = SplitViewIds.firstLabel;
		// A view found under this id but of another type makes the cast throw ClassCastException
		// rather than yield null.
		TextView textView = ((TextView) ViewBindings.findChildViewById(view, i));
		if (textView != null) {
			i = SplitViewIds.secondLabel;
			TextView textView2 = ((TextView) ViewBindings.findChildViewById(view, i));
			if (textView2 != null) {
				i = SplitViewIds.firstBarrier;
				Barrier barrier = ((Barrier) ViewBindings.findChildViewById(view, i));
				if (barrier != null) {
					i = SplitViewIds.secondBarrier;
					Barrier barrier2 = ((Barrier) ViewBindings.findChildViewById(view, i));
					if (barrier2 != null) {
						i = SplitViewIds.firstSpacer;
						View view2 = ViewBindings.findChildViewById(view, i);
						if (view2 != null) {
							i = SplitViewIds.thirdLabel;
							TextView textView3 = ((TextView) ViewBindings.findChildViewById(view, i));
							if (textView3 != null) {
								i = SplitViewIds.secondSpacer;
								View view3 = ViewBindings.findChildViewById(view, i);
								if (view3 != null) {
									i = SplitViewIds.fourthLabel;
									TextView textView4 = ((TextView) ViewBindings.findChildViewById(view, i));
									if (textView4 != null) {
										i = SplitViewIds.progressView;
										SplitProgressView splitProgressView = ((SplitProgressView) ViewBindings.findChildViewById(view, i));
										if (splitProgressView != null) {
											i = SplitViewIds.iconView;
											ImageView imageView = ((ImageView) ViewBindings.findChildViewById(view, i));
											if (imageView != null) {
												return new SplitDetailsBinding(view, textView, textView2, barrier, barrier2,
														view2, textView3, view3, textView4, splitProgressView, imageView);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Reached only when a lookup returned null; getResourceName turns the numeric id into a
		// readable name for the message.
		throw new NullPointerException("Missing required view with ID: ".concat(
				view.getResources().getResourceName(i)));
	}

	public static SplitDetailsBinding inflate(LayoutInflater layoutInflater,
			ViewGroup viewGroup) {
		if (viewGroup != null) {
			// With a non-null parent, this LayoutInflater overload attaches the inflated layout to
			// it, which is why bind then searches the parent.
			layoutInflater.inflate(SplitViewLayouts.splitDetails, viewGroup);
			return bind(viewGroup);
		}
		throw new NullPointerException("parent");
	}
}
