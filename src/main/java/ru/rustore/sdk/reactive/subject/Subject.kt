package ru.rustore.sdk.reactive.subject

import ru.rustore.sdk.reactive.core.ActionDisposable
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.Observable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A read-only view of a value holder that can be observed.
 */
public interface Subject<out T> {
    public fun observe(): Observable<T>
}

/**
 * Holds a current value; observers get it at once and then every new value.
 */
public class MutableStateSubject<T>(initial: T) : Subject<T> {
    private val observers = CopyOnWriteArrayList<(T) -> Unit>()

    @Volatile
    public var value: T = initial
        set(newValue) {
            field = newValue
            observers.forEach { it(newValue) }
        }

    public fun emit(newValue: T) {
        value = newValue
    }

    override fun observe(): Observable<T> = object : Observable<T>() {
        override fun listen(onNext: (T) -> Unit): Disposable {
            observers.add(onNext)
            onNext(value)
            return ActionDisposable { observers.remove(onNext) }
        }
    }
}

public fun <T> MutableStateSubject<T>.asSubject(): Subject<T> {
    val source = this
    return object : Subject<T> {
        override fun observe(): Observable<T> = source.observe()
    }
}
