/*
 * Re-runs onAuthState with the latest baseFlow value whenever baseFlow emits or a Trigger is
 * pushed. The Trigger flow is primed, so the first baseFlow value fires at once. ensureStarted
 * replays the current value again.
 */
package app.payments.banks

import com.yandex.pay.inapps.base.data.middleware.Middleware
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal abstract class BaseMiddleware(
  private val coroutineScope: CoroutineScopes,
  private val baseFlow: Flow<Any?>,
) : Middleware {

  protected object Trigger

  /**
   * Replay 1 plus the initial tryEmit lets combine start without waiting for a trigger. A
   * SharedFlow does not drop equal values, so re-emitting the same Trigger object still re-fires
   * combine.
   */
  private val stateFlow = MutableSharedFlow<Trigger>(
    replay = 1,
    extraBufferCapacity = 0,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  ).apply { tryEmit(Trigger) }

  override fun launch(scope: CoroutineScope): Job {
    // postprocessFlow wraps the flow before onAuthState runs, and preprocessFlow wraps it after.
    // Both hooks are identity by default.
    return combine(stateFlow, baseFlow) { _, value -> value }
      .postprocessFlow()
      .onEach { onAuthState(it) }
      .preprocessFlow()
      .launchIn(scope)
  }

  protected open fun Flow<Any?>.preprocessFlow(): Flow<Any?> = this

  protected open fun Flow<Any?>.postprocessFlow(): Flow<Any?> = this

  protected abstract suspend fun onAuthState(state: Any?)

  open fun ensureStarted() {
    val stateFlow = stateFlow
    // If the non-suspending emit is rejected, the emit is done in an IO-scope coroutine so the
    // caller never suspends.
    if (!stateFlow.tryEmit(Trigger)) coroutineScope.ioScope.launch { stateFlow.emit(Trigger) }

  }
}
