/*
 * Binds the split-progress layout to a progress view and a label. inflate attaches the layout to a
 * required parent and binds it. bind finds the two children in order and throws, naming the
 * missing id, if either one is absent.
 */
package split.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.feature.splitview.parts.progress.SplitProgressView;

import splitview.SplitViewIds;
import splitview.SplitViewLayouts;

public final class SplitProgressBinding implements ViewBinding {
	public final SplitProgressView progressView;
	public final TextView progressLabel;
	private final View rootView;

	private SplitProgressBinding(View view2Arg,
			SplitProgressView splitProgressView, TextView textView) {
		this.rootView = view2Arg;
		this.progressView = splitProgressView;
		this.progressLabel = textView;
	}

	@Override
	public View getRoot() {
		return this.rootView;
	}

	public static SplitProgressBinding bind(View view) {
		int i = SplitViewIds.progressView;
		SplitProgressView splitProgressView = ((SplitProgressView) ViewBindings.findChildViewById(view, i));
		if (splitProgressView != null) {
			// The label is looked up under SplitViewIds.titleText, and i is updated first so that
			// a failed lookup reports this id.
			i = SplitViewIds.titleText;
			TextView textView = ((TextView) ViewBindings.findChildViewById(view, i));
			if (textView != null) {
				return new SplitProgressBinding(view, splitProgressView, textView);
			}
		}
		throw new NullPointerException("Missing required view with ID: ".concat(
				view.getResources().getResourceName(i)));
	}

	public static SplitProgressBinding inflate(LayoutInflater layoutInflater,
			ViewGroup viewGroup) {
		if (viewGroup != null) {
			layoutInflater.inflate(SplitViewLayouts.splitProgress, viewGroup);
			// The returned binding's root is the parent group itself, since the inflated content
			// was attached to it.
			return bind(viewGroup);
		}
		throw new NullPointerException("parent");
	}
}
