package middleware

import com.yandex.pay.inapps.base.data.middleware.MiddlewareBinder
import com.yandex.pay.inapps.base.data.middleware.update.MiddlewaresUpdateTrigger
import javax.inject.Inject

/**
 * Refreshes the session's middlewares by binding them anew, so each loads its data again.
 */
internal class MiddlewaresUpdater @Inject constructor(
    private val binder: MiddlewareBinder,
) : MiddlewaresUpdateTrigger {
    override fun trigger() {
        binder.unbind()
        binder.bind()
    }
}
