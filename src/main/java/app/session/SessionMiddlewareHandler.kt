/*
 * Binds the middleware when a session starts and unbinds it when the session stops. The
 * compare-and-set on isStarted lets start bind at most once per instance. stop unbinds on every
 * call and never resets the flag, so a later start does not bind again.
 */
package app.session

import com.yandex.pay.inapps.base.core.contracts.ISessionEventsHandler
import com.yandex.pay.inapps.base.data.middleware.MiddlewareBinder
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job

internal class SessionMiddlewareHandler(private val middlewareBinder: MiddlewareBinder) : ISessionEventsHandler {

    private val isStarted = AtomicBoolean(false)
    private val bindCallbacks: List<() -> Job> = listOf(middlewareBinder::bind)
    private val unbindCallbacks: List<() -> Unit> = listOf(middlewareBinder::unbind)

    override fun start() {
        // The Job returned by bind is discarded.
        if (isStarted.compareAndSet(false, true)) {
            bindCallbacks.forEach { it.invoke() }
        }
    }

    override fun stop() {
        unbindCallbacks.forEach { it.invoke() }
    }
}
