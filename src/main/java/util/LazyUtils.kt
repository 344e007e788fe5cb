/*
 * Creates an unsynchronized lazy value; its behavior under concurrent access is undefined.
 */
package util

internal fun <T> lazyNone(initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)
