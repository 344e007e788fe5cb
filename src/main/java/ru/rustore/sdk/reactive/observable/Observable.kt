package ru.rustore.sdk.reactive.observable

import ru.rustore.sdk.reactive.core.Disposable

/**
 * A stream of values; each subscriber gets the values sent after it subscribed.
 */
public abstract class Observable<out T> {
    public abstract fun listen(onNext: (T) -> Unit): Disposable
}

public fun <T> Observable<T>.subscribe(onNext: (T) -> Unit): Disposable = listen(onNext)
