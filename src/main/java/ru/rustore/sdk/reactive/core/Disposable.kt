package ru.rustore.sdk.reactive.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * A handle to a running subscription; dispose stops its delivery.
 */
public interface Disposable {
    public fun dispose()
    public fun isDisposed(): Boolean
}

/**
 * Runs [onDispose] once, on the first dispose.
 */
public open class ActionDisposable(private val onDispose: () -> Unit = {}) : Disposable {
    private val disposed = AtomicBoolean(false)
    override fun dispose() {
        if (disposed.compareAndSet(false, true)) onDispose()
    }
    override fun isDisposed(): Boolean = disposed.get()
}

/**
 * Holds the current upstream handle; disposing disposes it and every handle set later.
 */
public class SerialDisposable : Disposable {
    private val current = AtomicReference<Disposable?>(null)
    private val disposed = AtomicBoolean(false)

    public fun set(next: Disposable) {
        current.getAndSet(next)
        if (disposed.get()) next.dispose()
    }

    override fun dispose() {
        if (disposed.compareAndSet(false, true)) current.get()?.dispose()
    }

    override fun isDisposed(): Boolean = disposed.get()
}
