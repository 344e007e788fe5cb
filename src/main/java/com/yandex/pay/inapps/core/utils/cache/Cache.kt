package com.yandex.pay.inapps.core.utils.cache

/**
 * A stored value of type T: read gives null when nothing is stored.
 */
internal interface Cache<T> {
    fun read(): T?
    fun write(value: T)
    fun clear()
}
