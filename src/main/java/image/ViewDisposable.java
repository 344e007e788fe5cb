/*
 * Pairs a View with the Deferred of its current request. The Deferred is volatile and can be
 * replaced through setDeferred, so a returns the latest value set from any thread.
 */
package image;

import android.view.View;

import coil.request.Disposable;

import kotlinx.coroutines.Deferred;

public final class ViewDisposable implements Disposable {
    private final View view;
    private volatile Deferred job;

    public ViewDisposable(View view, Deferred deferred) {
        this.view = view;
        this.job = deferred;
    }

    @Override // coil.request.Disposable
    public Deferred a() {
        return this.job;
    }

    public void setDeferred(Deferred deferred) {
        this.job = deferred;
    }
}
