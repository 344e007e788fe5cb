/*
 * Wraps a Deferred fixed at construction and returns it unchanged from a; ViewDisposable instead
 * allows replacing it.
 */
package image;

import coil.request.Disposable;

import kotlinx.coroutines.Deferred;

public final class DeferredDisposable implements Disposable {
    private final Deferred deferred;

    public DeferredDisposable(Deferred deferred) {
        this.deferred = deferred;
    }

    @Override // coil.request.Disposable
    public Deferred a() {
        return this.deferred;
    }
}
