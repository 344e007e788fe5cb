/*
 * Ties a coroutine Job to a Lifecycle. registerObserver adds this object to the lifecycle and
 * unregisterObserver removes it. When the lifecycle calls h, dispose passes the job to Job.a_2.a.
 */
package image;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlinx.coroutines.Job;

public final class LifecycleJobObserver extends ImageRequestDelegate {
    private final Lifecycle lifecycle;
    private final Job job;

    public LifecycleJobObserver(Lifecycle lifecycle, Job job) {
        super(null);
        this.lifecycle = lifecycle;
        this.job = job;
    }

    @Override // image.ImageRequestDelegate
    public void unregisterObserver() {
        this.lifecycle.d(this);
    }

    @Override // image.ImageRequestDelegate
    public void registerObserver() {
        this.lifecycle.a(this);
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void h(LifecycleOwner lifecycleOwner) {
        dispose();
    }

    public void dispose() {
        Job.a_2.a(this.job, null, 1, null);
    }
}
