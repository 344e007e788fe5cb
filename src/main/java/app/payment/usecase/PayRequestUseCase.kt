/*
 * Submits an entered two-factor code for a transaction and yields the operation id from the reply.
 * The three overrides chain by type: prepare builds the request from the parameters,
 * performRequest sends it through the API's saveAddress call, and transform keeps only the
 * operation id of the response.
 */
package app.payment.usecase

import javax.inject.Inject
import app.usecase.BackendUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import network.operation.OperationId
import network.tfa.TfaCodeChallengeResponseDto
import payment.tfa.PrepaymentCheckTfaCodeParams
import payment.tfa.PrepaymentCheckTfaCodeRequestDto
import tfa.SubmitTfaChallengeRequest

internal class PayRequestUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : BackendUseCase<PrepaymentCheckTfaCodeParams, SubmitTfaChallengeRequest, TfaCodeChallengeResponseDto, OperationId>(dispatchers) {

    override suspend fun performRequest(params: SubmitTfaChallengeRequest): Result<TfaCodeChallengeResponseDto> =
        api.saveAddress(params)

    /**
     * Sends the transaction id in the path and only the entered code in the body.
     */
    override fun prepare(params: PrepaymentCheckTfaCodeParams): SubmitTfaChallengeRequest =
        SubmitTfaChallengeRequest(
            transactionId = params.transactionId.value,
            payload = PrepaymentCheckTfaCodeRequestDto(
                code = params.code
            )
        )

    /**
     * Only the operation id leaves this use case, and the rest of the challenge response is
     * discarded.
     */
    override fun transform(response: TfaCodeChallengeResponseDto): OperationId {
        return response.operationId
    }
}
