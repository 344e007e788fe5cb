package transaction

import app.usecase.FlowDispatchUseCase
import com.yandex.pay.inapps.core.mvi.usecases.IFlowUseCase
import com.yandex.pay.inapps.core.network.models.transaction.PollTransactionParams
import com.yandex.pay.inapps.core.network.models.transaction.TransactionStateDto
import kotlinx.coroutines.flow.Flow

internal class PollTransactionFlowUseCase(
    private val actualUseCase: FlowDispatchUseCase
) : IFlowUseCase {

    override fun execute(params: Any?): Flow<*> {
        // Throws when params is null or any type other than PollTransactionParams.
        return poll(params as PollTransactionParams)
    }

    fun poll(params: PollTransactionParams): Flow<TransactionStateDto> {
        return actualUseCase.execute(params)
    }
}
