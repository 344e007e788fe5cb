/*
 * Exposes transaction polling as an IFlowUseCase. Both execute and poll pass the params unchanged
 * to the wrapped FlowDispatchUseCase and return its flow, so the two entry points behave the same.
 */
package transaction

import app.usecase.FlowDispatchUseCase
import com.yandex.pay.inapps.core.mvi.usecases.IFlowUseCase
import com.yandex.pay.inapps.core.network.models.transaction.PollTransactionParams
import com.yandex.pay.inapps.core.network.models.transaction.TransactionStateDto
import kotlinx.coroutines.flow.Flow

internal class PollTransactionFlowUseCase(
    private val actualUseCase: FlowDispatchUseCase<PollTransactionParams, TransactionStateDto>
) : IFlowUseCase<PollTransactionParams, TransactionStateDto> {

    override fun execute(params: PollTransactionParams): Flow<TransactionStateDto> {
        return poll(params)
    }

    fun poll(params: PollTransactionParams): Flow<TransactionStateDto> {
        return actualUseCase.execute(params)
    }
}
