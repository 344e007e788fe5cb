package com.yandex.pay.inapps.core.utils.cache

/**
 * Marker type with no members; T only ties a cache to its value type.
 */
internal interface Cache<T> {
    fun clear()

    fun read(): T?

    fun write(value: T)
}
