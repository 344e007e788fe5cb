/*
 * Builds a resend challenge request from a transaction id and yields the operation id from the
 * reply. The overrides chain by type: prepare wraps the id's raw value, performRequest passes the
 * request to the API's getAddresses call, and transform keeps only the response's operation id.
 */
package app.payment.usecase

import javax.inject.Inject
import app.usecase.BackendUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import network.operation.OperationId
import network.tfa.TfaCodeChallengeResponseDto
import tfa.ResendTfaChallengeRequest
import transaction2.TransactionId

internal class StringPayRequestUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : BackendUseCase<TransactionId, ResendTfaChallengeRequest, TfaCodeChallengeResponseDto, OperationId>(dispatchers) {

    override suspend fun performRequest(params: ResendTfaChallengeRequest): Result<TfaCodeChallengeResponseDto> =
        api.getAddresses(params)

    /**
     * Only the transaction id is set, straight from the input.
     */
    override fun prepare(params: TransactionId): ResendTfaChallengeRequest =
        ResendTfaChallengeRequest(transactionId = params.value)

    /**
     * This is the same mapping that the code-submit use case uses.
     */
    override fun transform(response: TfaCodeChallengeResponseDto): OperationId {
        return response.operationId
    }
}
