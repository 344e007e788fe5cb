package app.usecase

import com.yandex.pay.inapps.core.mvi.usecases.IFlowUseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

internal abstract class FlowDispatchUseCase(
    private val dispatcher: CoroutineDispatcher
) : IFlowUseCase {

    override fun execute(params: Any?): Flow<Any?> {
        // flowOn moves upstream emissions to dispatcher, while collection stays in the collector's
        // context.
        return createFlow(params).flowOn(dispatcher)
    }

    protected abstract fun createFlow(params: Any?): Flow<Any?>
}
