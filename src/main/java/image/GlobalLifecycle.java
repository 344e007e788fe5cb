/*
 * Process-wide Lifecycle singleton whose reported state is always RESUMED. Adding an observer at
 * once runs three of its callbacks with a shared owner, and that owner's lifecycle is this same
 * instance. Removing an observer does nothing, since none is ever stored.
 */
package image;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class GlobalLifecycle extends Lifecycle {
    public static final GlobalLifecycle INSTANCE = new GlobalLifecycle();
    /**
     * Each call on this owner hands back INSTANCE, so observers see this singleton as their
     * owner's lifecycle.
     */
    private static final LifecycleOwner globalOwner = () -> getGlobalLifecycle();

    private GlobalLifecycle() {
    }

    private static final Lifecycle getGlobalLifecycle() {
        return INSTANCE;
    }

    @Override // androidx.lifecycle.Lifecycle
    public Lifecycle.State b() {
        return Lifecycle.State.RESUMED;
    }

    @Override // androidx.lifecycle.Lifecycle
    public void a(LifecycleObserver lifecycleObserver) {
        // Only DefaultLifecycleObserver is accepted because its callbacks are called directly
        // below; any other observer type throws IllegalArgumentException.
        if (!(lifecycleObserver instanceof DefaultLifecycleObserver)) {
            throw new IllegalArgumentException((lifecycleObserver + " must implement androidx.lifecycle.DefaultLifecycleObserver.").toString());
        }
        DefaultLifecycleObserver defaultLifecycleObserver = (DefaultLifecycleObserver) lifecycleObserver;
        LifecycleOwner lifecycleOwner = globalOwner;
        // The three callbacks run in this order, on the calling thread, before a returns.
        defaultLifecycleObserver.a(lifecycleOwner);
        defaultLifecycleObserver.i(lifecycleOwner);
        defaultLifecycleObserver.d(lifecycleOwner);
    }

    @Override // androidx.lifecycle.Lifecycle
    public void d(LifecycleObserver lifecycleObserver) {
    }

    public String toString() {
        return "coil.request.GlobalLifecycle";
    }
}
