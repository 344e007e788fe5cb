/*
 * Supplies the main and background coroutine scopes, each built on the injected dispatchers with a
 * SupervisorJob, so one failed child does not cancel its siblings.
 */
package app.scope

import android.util.Log
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

internal class AppCoroutineScopes(
    private val dispatchers: CoroutineDispatchers,
) : CoroutineScopes {

    /**
     * This is a getter, not a stored value, so every read creates a fresh scope with its own job.
     * Cancelling one returned scope leaves scopes obtained later untouched.
     */
    override val mainScope: CoroutineScope
        get() =
            CoroutineScope(dispatchers.main + SupervisorJob())

    override val ioScope: CoroutineScope
        get() =
            CoroutineScope(dispatchers.default + SupervisorJob() +  LoggingExceptionHandler())

    /**
     * Only ioScope carries this handler, which logs uncaught exceptions from launched coroutines
     * under the appScope tag.
     */
    private class LoggingExceptionHandler :
        CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("appScope", "exception: $exception")
        }
    }
}
