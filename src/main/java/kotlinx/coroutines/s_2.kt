/*
 * An abstract closeable coroutine dispatcher that exposes its Executor through q0. Its key a_2,
 * shared as b, casts a context's dispatcher to s_2, giving null otherwise.
 */
package kotlinx.coroutines

import java.io.Closeable
import java.util.concurrent.Executor
import kotlin.coroutines.AbstractCoroutineContextKey

abstract class s_2 : CoroutineDispatcher(), Closeable {
    abstract fun q0(): Executor

    @OptIn(ExperimentalStdlibApi::class)
    class a_2 : AbstractCoroutineContextKey<CoroutineDispatcher, s_2>(
        CoroutineDispatcher, { it as? s_2 }
    )

    companion object {
        @JvmField
        val b = a_2()
    }
}
