/*
 * Adds operators to Single, each returning a new Single that subscribes to its upstream only when
 * it is itself subscribed. Value and error transforms go through lift, which forwards the upstream
 * handle and turns a throw from the callback into onError downstream. Operators that switch
 * sources, threads or timing first give downstream a SerialDisposable and then set each later
 * upstream handle into it, so one dispose reaches whichever stage is running.
 */
package ru.rustore.sdk.reactive.single

import ru.rustore.sdk.reactive.core.ActionDisposable
import ru.rustore.sdk.reactive.core.Dispatcher
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.core.SerialDisposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Builds an operator: [onValue] gets each upstream value and the downstream observer; errors pass
 * on unless [onFailure] is given.
 */
private inline fun <T, R> Single<T>.lift(
    crossinline onValue: (T, SingleObserver<R>) -> Unit,
    crossinline onFailure: (Throwable, SingleObserver<R>) -> Unit = { error, down -> down.onError(error) },
): Single<R> {
    val upstream = this
    return object : Single<R>() {
        override fun subscribe(observer: SingleObserver<R>) {
            upstream.subscribe(object : SingleObserver<T> {
                override fun onSubscribe(disposable: Disposable) = observer.onSubscribe(disposable)
                override fun onSuccess(value: T) {
                    // delivered records whether an outcome already went downstream, so a later
                    // throw is rethrown rather than followed by a second terminal event.
                    var delivered = false
                    val tracked = object : SingleObserver<R> {
                        override fun onSubscribe(disposable: Disposable) = observer.onSubscribe(disposable)
                        override fun onSuccess(value: R) {
                            delivered = true
                            observer.onSuccess(value)
                        }
                        override fun onError(error: Throwable) {
                            delivered = true
                            observer.onError(error)
                        }
                    }
                    try {
                        onValue(value, tracked)
                    } catch (error: Throwable) {
                        // Example: in doOnSuccess, a throwing action delivers nothing, so its
                        // error goes downstream; if observer.onSuccess itself throws, delivered is
                        // true and the exception propagates to the caller.
                        if (delivered) throw error
                        observer.onError(error)
                    }
                }
                // onFailure forwards the error unchanged by default; mapError, doOnError and
                // onErrorReturn replace it.
                override fun onError(error: Throwable) = onFailure(error, observer)
            })
        }
    }
}

/**
 * A throw from mapper is caught in lift and sent as onError.
 */
public fun <T, R> Single<T>.map(mapper: (T) -> R): Single<R> =
    lift({ value, down -> down.onSuccess(mapper(value)) })

/**
 * If mapper throws, that exception goes downstream in place of the original error.
 */
public fun <T> Single<T>.mapError(mapper: (Throwable) -> Throwable): Single<T> =
    lift({ value, down -> down.onSuccess(value) }, { error, down ->
        down.onError(runCatching { mapper(error) }.getOrElse { it })
    })

/**
 * action runs before the value is passed on; if it throws, the value is dropped and its error is
 * sent instead.
 */
public fun <T> Single<T>.doOnSuccess(action: (T) -> Unit): Single<T> =
    lift({ value, down ->
        action(value)
        down.onSuccess(value)
    })

public fun <T> Single<T>.doOnError(action: (Throwable) -> Unit): Single<T> =
    lift({ value, down -> down.onSuccess(value) }, { error, down ->
        runCatching { action(error) }
        // Reached even when action threw, since runCatching discards its failure.
        down.onError(error)
    })

/**
 * A fallback value becomes a success; a throw from fallback becomes the new error.
 */
public fun <T> Single<T>.onErrorReturn(fallback: (Throwable) -> T): Single<T> =
    lift({ value, down -> down.onSuccess(value) }, { error, down ->
        runCatching { fallback(error) }.fold(down::onSuccess, down::onError)
    })

public fun <T, R> Single<T>.flatMap(mapper: (T) -> Single<R>): Single<R> {
    val upstream = this
    return object : Single<R>() {
        override fun subscribe(observer: SingleObserver<R>) {
            val serial = SerialDisposable()
            // serial goes downstream before upstream subscribes, so an early dispose is recorded
            // and every handle set later is disposed at once.
            observer.onSubscribe(serial)
            upstream.subscribe(object : SingleObserver<T> {
                // The inner Single's handle later replaces this one without disposing it, so a
                // dispose stops the stage then running.
                override fun onSubscribe(disposable: Disposable) = serial.set(disposable)
                override fun onSuccess(value: T) {
                    val next = try {
                        mapper(value)
                    } catch (error: Throwable) {
                        // A throw from mapper ends the chain with onError, and no inner Single is
                        // subscribed.
                        observer.onError(error)
                        return
                    }
                    next.subscribe(object : SingleObserver<R> {
                        override fun onSubscribe(disposable: Disposable) = serial.set(disposable)
                        override fun onSuccess(value: R) = observer.onSuccess(value)
                        override fun onError(error: Throwable) = observer.onError(error)
                    })
                }
                override fun onError(error: Throwable) = observer.onError(error)
            })
        }
    }
}

/** Subscribes upstream on [dispatcher]'s thread. */
public fun <T> Single<T>.subscribeOn(dispatcher: Dispatcher): Single<T> {
    val upstream = this
    return object : Single<T>() {
        override fun subscribe(observer: SingleObserver<T>) {
            val serial = SerialDisposable()
            observer.onSubscribe(serial)
            dispatcher.execute {
                // Skips the subscription if disposed while the block waited in the dispatcher's
                // queue.
                if (serial.isDisposed()) return@execute
                upstream.subscribe(object : SingleObserver<T> {
                    override fun onSubscribe(disposable: Disposable) = serial.set(disposable)
                    // Outcomes arrive on whichever thread upstream completes on; no switch back is
                    // made.
                    override fun onSuccess(value: T) = observer.onSuccess(value)
                    override fun onError(error: Throwable) = observer.onError(error)
                })
            }
        }
    }
}

/** Delivers the outcome on [dispatcher]'s thread, unless disposed before then. */
public fun <T> Single<T>.observeOn(dispatcher: Dispatcher): Single<T> {
    val upstream = this
    return object : Single<T>() {
        override fun subscribe(observer: SingleObserver<T>) {
            val serial = SerialDisposable()
            observer.onSubscribe(serial)
            upstream.subscribe(object : SingleObserver<T> {
                override fun onSubscribe(disposable: Disposable) = serial.set(disposable)
                override fun onSuccess(value: T) = dispatcher.execute {
                    // The check runs on the target thread, so a dispose that lands between
                    // completion and the switch still blocks delivery.
                    if (!serial.isDisposed()) observer.onSuccess(value)
                }
                override fun onError(error: Throwable) = dispatcher.execute {
                    if (!serial.isDisposed()) observer.onError(error)
                }
            })
        }
    }
}

/** Delays a success by [delayMillis]; errors pass at once. */
public fun <T> Single<T>.delay(delayMillis: Long, dispatcher: Dispatcher = Dispatchers.io): Single<T> {
    val upstream = this
    return object : Single<T>() {
        override fun subscribe(observer: SingleObserver<T>) {
            val serial = SerialDisposable()
            observer.onSubscribe(serial)
            upstream.subscribe(object : SingleObserver<T> {
                override fun onSubscribe(disposable: Disposable) = serial.set(disposable)
                override fun onSuccess(value: T) {
                    // The timer's handle replaces upstream's in serial, so disposing during the
                    // wait cancels the pending delivery.
                    serial.set(dispatcher.schedule(delayMillis) {
                        if (!serial.isDisposed()) observer.onSuccess(value)
                    })
                }
                override fun onError(error: Throwable) = observer.onError(error)
            })
        }
    }
}

/** Fails with [TimeoutException] when no outcome comes within the time; upstream is then disposed. */
public fun <T> Single<T>.timeout(time: Long, unit: TimeUnit, dispatcher: Dispatcher = Dispatchers.io): Single<T> {
    val upstream = this
    return object : Single<T>() {
        override fun subscribe(observer: SingleObserver<T>) {
            // done gates the timer, success, error and dispose; whichever sets it first wins, and
            // the rest do nothing.
            val done = AtomicBoolean(false)
            val upstreamHandle = SerialDisposable()
            // The timer starts before upstream is subscribed, so the limit also covers
            // subscribing; timeout(5, TimeUnit.SECONDS) schedules 5000 ms and reports "No result
            // within 5 seconds".
            val timer = dispatcher.schedule(unit.toMillis(time)) {
                if (done.compareAndSet(false, true)) {
                    // Upstream is disposed before the error goes out; a late upstream result is
                    // also stopped by done.
                    upstreamHandle.dispose()
                    observer.onError(TimeoutException("No result within $time ${unit.name.lowercase()}"))
                }
            }
            observer.onSubscribe(ActionDisposable {
                // Sets done without compareAndSet, so a timer or outcome arriving afterwards is
                // dropped.
                done.set(true)
                timer.dispose()
                upstreamHandle.dispose()
            })
            upstream.subscribe(object : SingleObserver<T> {
                // upstreamHandle is kept apart from the handle given downstream, which owns the
                // timer as well.
                override fun onSubscribe(disposable: Disposable) = upstreamHandle.set(disposable)
                override fun onSuccess(value: T) {
                    if (done.compareAndSet(false, true)) {
                        timer.dispose()
                        observer.onSuccess(value)
                    }
                }
                override fun onError(error: Throwable) {
                    if (done.compareAndSet(false, true)) {
                        timer.dispose()
                        observer.onError(error)
                    }
                }
            })
        }
    }
}

/** Starts the work; the callbacks get the outcome unless the returned handle was disposed. */
public fun <T> Single<T>.subscribe(
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = {},
): Disposable {
    // Upstream's onSubscribe stores its handle here, and this becomes the returned Disposable.
    val handle = SerialDisposable()
    subscribe(object : SingleObserver<T> {
        override fun onSubscribe(disposable: Disposable) = handle.set(disposable)
        override fun onSuccess(value: T) {
            // After the returned handle is disposed, neither callback runs, even if upstream still
            // completes.
            if (!handle.isDisposed()) onSuccess(value)
        }
        override fun onError(error: Throwable) {
            if (!handle.isDisposed()) onError(error)
        }
    })
    return handle
}

/** On error, continues with the Single that [fallback] gives for it. */
public fun <T> Single<T>.onErrorResumeNext(fallback: (Throwable) -> Single<T>): Single<T> {
    val upstream = this
    return object : Single<T>() {
        override fun subscribe(observer: SingleObserver<T>) {
            val serial = SerialDisposable()
            // serial outlives the switch, because the fallback Single's handle replaces the failed
            // upstream's.
            observer.onSubscribe(serial)
            upstream.subscribe(object : SingleObserver<T> {
                override fun onSubscribe(disposable: Disposable) = serial.set(disposable)
                override fun onSuccess(value: T) = observer.onSuccess(value)
                override fun onError(error: Throwable) {
                    val next = try {
                        fallback(error)
                    } catch (fallbackError: Throwable) {
                        // A throw from fallback is delivered in place of the original error.
                        observer.onError(fallbackError)
                        return
                    }
                    next.subscribe(object : SingleObserver<T> {
                        override fun onSubscribe(disposable: Disposable) = serial.set(disposable)
                        override fun onSuccess(value: T) = observer.onSuccess(value)
                        override fun onError(error: Throwable) = observer.onError(error)
                    })
                }
            })
        }
    }
}
