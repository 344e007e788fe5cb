package ru.rustore.sdk.reactive.single

import ru.rustore.sdk.reactive.core.ActionDisposable
import ru.rustore.sdk.reactive.core.Disposable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Receives the outcome of a [Single]: one success or one error, after the handle.
 */
public interface SingleObserver<in T> {
    public fun onSubscribe(disposable: Disposable)
    public fun onSuccess(value: T)
    public fun onError(error: Throwable)
}

/**
 * Lets a [Single.create] source hand on its one outcome; later calls are ignored.
 */
public interface SingleEmitter<in T> {
    public fun success(value: T)
    public fun error(error: Throwable)

    /** Runs [action] once the subscription ends, by outcome or by dispose. */
    public fun setOnDispose(action: () -> Unit)
    public fun isDisposed(): Boolean
}

/**
 * A lazy computation giving one value or one error to each subscriber.
 */
public abstract class Single<out T> {

    public abstract fun subscribe(observer: SingleObserver<T>)

    public companion object {
        /** Calls [source] on subscription; what it returns or throws is the outcome. */
        public fun <T> from(source: () -> T): Single<T> = object : Single<T>() {
            override fun subscribe(observer: SingleObserver<T>) {
                val disposable = ActionDisposable()
                observer.onSubscribe(disposable)
                val result = runCatching(source)
                if (disposable.isDisposed()) return
                result.fold(observer::onSuccess, observer::onError)
            }
        }

        /** Hands [source] an emitter through which it reports the outcome, at once or later. */
        public fun <T> create(source: (SingleEmitter<T>) -> Unit): Single<T> = object : Single<T>() {
            override fun subscribe(observer: SingleObserver<T>) {
                val emitter = Emitter(observer)
                observer.onSubscribe(emitter)
                try {
                    source(emitter)
                } catch (error: Throwable) {
                    emitter.error(error)
                }
            }
        }

        public fun <T> just(value: T): Single<T> = from { value }

        public fun <T> error(error: Throwable): Single<T> = from { throw error }
    }

    private class Emitter<T>(private val observer: SingleObserver<T>) : SingleEmitter<T>, Disposable {
        private val done = AtomicBoolean(false)
        @Volatile
        private var onDispose: (() -> Unit)? = null

        override fun success(value: T) {
            if (done.compareAndSet(false, true)) {
                onDispose?.invoke()
                observer.onSuccess(value)
            }
        }

        override fun error(error: Throwable) {
            if (done.compareAndSet(false, true)) {
                onDispose?.invoke()
                observer.onError(error)
            }
        }

        override fun setOnDispose(action: () -> Unit) {
            onDispose = action
            if (done.get()) action()
        }

        override fun dispose() {
            if (done.compareAndSet(false, true)) onDispose?.invoke()
        }

        override fun isDisposed(): Boolean = done.get()
    }
}
