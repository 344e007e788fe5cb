/*
 * Checks a transaction's state through a cold flow that runs on the io dispatcher. The params
 * variant picks the endpoint: V1 calls checkTransaction with a required OAuth token, and V2 calls
 * pollTransaction with an optional one. Both calls get a TransactionStateMapper that holds this
 * flow's collector, so the mapper can emit into the flow. The builder itself emits only on
 * failure, as a single ErrorState after reporting to metrica.
 */
package app.payment.data

import javax.inject.Inject
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.network.exceptions.NetworkException
import com.yandex.pay.inapps.core.network.models.transaction.PollTransactionParams
import com.yandex.pay.inapps.core.network.models.transaction.TransactionStateDto
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import analytics.TransactionSignal
import app.factory.viewmodel.MetricaReporter2
import operations.OperationsRepository
import request.CheckTransactionRequest
import request.CheckTransactionV2Request
import transaction.TransactionStateMapper
import transaction2.TransactionException
import app.usecase.FlowDispatchUseCase

internal class PollTransactionRepository @Inject constructor(
    coroutineDispatchers: CoroutineDispatchers,
    private val api: YPayApi,
    private val metrica: MetricaReporter2,
    private val operationsRepository: OperationsRepository,
) : FlowDispatchUseCase<PollTransactionParams, TransactionStateDto>(coroutineDispatchers.io) {
    override fun createFlow(params: PollTransactionParams): Flow<TransactionStateDto> = flow {
        // The mapper is built per collection, so each run gets its own mapper bound to its own
        // collector.
        val stateMapper = TransactionStateMapper(this, operationsRepository, metrica)
        val result = when (params) {
            is PollTransactionParams.PollParamsV1 -> api.checkTransaction(
                params = CheckTransactionRequest(
                    transactionId = params.transactionId.value,
                    oauthToken = params.oAuthToken.value,
                ),
                mapper = stateMapper,
            )
            is PollTransactionParams.PollParamsV2 -> api.pollTransaction(
                params = CheckTransactionV2Request(
                    transactionId = params.transactionId.value,
                    oauthToken = params.oAuthToken?.value,
                ),
                mapper = stateMapper,
            )
        }
        // Every failure is reported both as an exception and as a PaymentTransactionCreationError
        // event before any state is emitted.
        result.onFailure { error ->
            metrica.reportException(
                throwable = error,
                details = "Transaction polling failed",
            )
            metrica.reportEvent(TransactionSignal.PaymentTransactionCreationError)
            // Network errors are classified by mapNetworkException, and any other throwable
            // becomes a WrappedException.
            if (error is NetworkException) {
                emit(mapNetworkException(error))
            } else {
                emit(TransactionStateDto.ErrorState(TransactionException.WrappedException(error)))
            }
        }
    }
}
