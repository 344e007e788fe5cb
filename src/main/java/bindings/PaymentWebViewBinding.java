/*
 * Typed view holder for a web-view screen whose root is a FrameLayout. bind finds the web-view
 * container and a BoxLoaderView by resource id and throws a NullPointerException naming the first
 * one missing. Otherwise it builds the binding from the cast root.
 */
package bindings;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.pay.inapps.core.widgets.view.BoxLoaderView;

public final class PaymentWebViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout webViewRoot;

    @NonNull
    public final BoxLoaderView progress;

    private PaymentWebViewBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout webViewRoot, @NonNull BoxLoaderView progress) {
        this.rootView = rootView;
        this.webViewRoot = webViewRoot;
        this.progress = progress;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PaymentWebViewBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the id of the first missing view.
        int id;
        // If ypayProgress is missing but paymentWebViewRoot exists, id ends as ypayProgress and
        // the container already found is dropped.
        missingId: {
            id = com.yandex.pay.inapps.R.id.paymentWebViewRoot;
            FrameLayout webViewRoot = ViewBindings.findChildViewById(rootView, id);
            if (webViewRoot == null) {
                break missingId;
            }

            id = com.yandex.pay.inapps.R.id.ypayProgress;
            BoxLoaderView progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            // The root is cast to FrameLayout, matching getRoot's return type, so a root of any
            // other type throws ClassCastException.
            return new PaymentWebViewBinding((FrameLayout) rootView, webViewRoot, progress);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
