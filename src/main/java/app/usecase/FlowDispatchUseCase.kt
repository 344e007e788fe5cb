/*
 * createFlow builds the flow, and flowOn runs its upstream emissions on the given dispatcher.
 * Collection itself stays in the collector's own coroutine context.
 */
package app.usecase

import com.yandex.pay.inapps.core.mvi.usecases.IFlowUseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

internal abstract class FlowDispatchUseCase<P, R>(
    private val dispatcher: CoroutineDispatcher
) : IFlowUseCase<P, R> {

    override fun execute(params: P): Flow<R> {
        return createFlow(params).flowOn(dispatcher)
    }

    protected abstract fun createFlow(params: P): Flow<R>
}
