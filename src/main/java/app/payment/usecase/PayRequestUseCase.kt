package app.payment.usecase

import javax.inject.Inject
import app.usecase.BackendUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import network.operation.OperationId
import network.tfa.ElvaZoChallengeResponseDto
import payment.tfa.PrepaymentCheckElvaZoParams
import payment.tfa.PrepaymentCheckElvaZoRequestDto
import tfa.SubmitTfaChallengeRequest

/**
 * Submits a prepayment TFA code for a transaction and yields the operation id from the response.
 */
internal class PayRequestUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : BackendUseCase<PrepaymentCheckElvaZoParams, SubmitTfaChallengeRequest, ElvaZoChallengeResponseDto, OperationId>(dispatchers) {

    override suspend fun performRequest(params: SubmitTfaChallengeRequest): Result<ElvaZoChallengeResponseDto> =
        api.saveAddress(params)

    /**
     * Sends the transaction id in the path and only the entered code in the body.
     */
    override fun prepare(params: PrepaymentCheckElvaZoParams): SubmitTfaChallengeRequest =
        SubmitTfaChallengeRequest(
            transactionId = params.transactionId.value,
            payload = PrepaymentCheckElvaZoRequestDto(
                code = params.code
            )
        )

    /**
     * Only the operation id is kept; the rest of the response is dropped.
     */
    override fun transform(response: ElvaZoChallengeResponseDto): OperationId {
        return response.operationId
    }
}
