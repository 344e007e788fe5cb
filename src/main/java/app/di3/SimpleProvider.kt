/*
 * Wraps a fixed value as a Provider that returns it on every get.
 */
package app.di3

import javax.inject.Provider

private data class SimpleProvider(private val value: Any?) : Provider<Any?> {
    override fun get(): Any? {
        return value
    }
}
