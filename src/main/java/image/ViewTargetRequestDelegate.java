/*
 * Binds an image request to a view target and a Lifecycle. registerObserver adds this delegate,
 * and the target when it is a LifecycleObserver, then records this delegate on the view's request
 * manager. h disposes through that manager. dispose passes the job to Job.a_2.a and removes both
 * observers, and checkAttached stops requests for detached views.
 */
package image;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import clock.LifecycleUtils;
import clock.ViewRequestUtils;

import coil.ImageLoader;
import coil.request.ImageRequest;
import coil.target.ViewTarget;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

public final class ViewTargetRequestDelegate extends ImageRequestDelegate {
    private final ImageLoader imageLoader;
    private final Lifecycle lifecycle;
    private final Job job;
    private final ImageRequest request;
    private final ViewTarget target;

    public ViewTargetRequestDelegate(ImageLoader imageLoader, ImageRequest imageRequest, ViewTarget viewTarget, Lifecycle lifecycle, Job job) {
        super(null);
        this.imageLoader = imageLoader;
        this.request = imageRequest;
        this.target = viewTarget;
        this.lifecycle = lifecycle;
        this.job = job;
    }

    @Override // image.ImageRequestDelegate
    public void checkAttached() {
        if (!this.target.getView().isAttachedToWindow()) {
            // This delegate is stored on the view's request manager before the
            // CancellationException is thrown, so the manager holds it even though the request
            // stops here.
            ViewRequestUtils.getRequestManager(this.target.getView()).setRequest(this);
            throw new CancellationException("'ViewTarget.view' must be attached to a window.");
        }
    }

    @Override // image.ImageRequestDelegate
    public void registerObserver() {
        this.lifecycle.a(this);
        ViewTarget viewTarget = this.target;
        if (viewTarget instanceof LifecycleObserver) {
            // The target is registered after this delegate, through LifecycleUtils.replaceObserver
            // rather than a direct add.
            LifecycleUtils.replaceObserver(this.lifecycle, (LifecycleObserver) viewTarget);
        }
        ViewRequestUtils.getRequestManager(this.target.getView()).setRequest(this);
    }

    public final void restart() {
        this.imageLoader.a(this.request);
    }

    @Override // image.ImageRequestDelegate, androidx.lifecycle.DefaultLifecycleObserver
    public void h(LifecycleOwner lifecycleOwner) {
        // h does not dispose directly; it goes through the request manager attached to the
        // target's view.
        ViewRequestUtils.getRequestManager(this.target.getView()).dispose();
    }

    public void dispose() {
        Job.a_2.a(this.job, null, 1, null);
        ViewTarget viewTarget = this.target;
        if (viewTarget instanceof LifecycleObserver) {
            // Removal mirrors registerObserver: the target is removed only when it is a
            // LifecycleObserver, and this delegate is removed last.
            this.lifecycle.d((LifecycleObserver) viewTarget);
        }
        this.lifecycle.d(this);
    }
}
