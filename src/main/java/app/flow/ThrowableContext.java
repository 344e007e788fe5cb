/*
 * A coroutine context that carries a throwable alongside another context.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ThrowableContext implements CoroutineContext {
    private final CoroutineContext delegate;
    /**
     * The cause is exposed only through this field. Context lookups never see it.
     */
    public final Throwable cause;

    public ThrowableContext(Throwable cause, CoroutineContext delegate) {
        this.delegate = delegate;
        this.cause = cause;
    }

    /**
     * fold, get, minusKey and plus all forward to the delegate, so the result depends only on that
     * context.
     */
    @Override
    public Object fold(Object initial, Function2 operation) {
        return delegate.fold(initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return delegate.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return delegate.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        // The result is the delegate's context combined with the argument. It is not wrapped
        // again, so the cause is dropped.
        return delegate.plus(context);
    }
}
