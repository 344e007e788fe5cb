/*
 * Starts every middleware once, as children of a single IO-scope job created on the first bind.
 * Later binds return that same job.
 */
package app.payments.banks

import com.yandex.pay.inapps.base.data.middleware.Middleware
import com.yandex.pay.inapps.base.data.middleware.MiddlewareBinder
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class MiddlewareLauncher constructor(
  private val coroutineScopes: CoroutineScopes,
  private val middlewares: Set<@JvmSuppressWildcards Middleware>,
) : MiddlewareBinder {

  private val job by lazy {
    coroutineScopes.ioScope.launch {
      middlewares.forEach {
        it.launch(this)
      }
    }
  }

  override fun bind(): Job {
    return job
  }

  override fun unbind() {
    // Cancelling the job also cancels all middleware collections. The lazy job is not recreated
    // afterwards.
    job.cancel()
  }
}
