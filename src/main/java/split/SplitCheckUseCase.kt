/*
 * Builds a challenge-submission request from the transaction id and code, sends it through the api
 * and keeps the response's operation id. The overrides chain by type: prepare yields what
 * performRequest takes, and transform reads the response inside its Result. The dispatchers go
 * only to the base use case.
 */
package split

import javax.inject.Inject
import app.split.SplitSubmitChallengeRequest
import app.tfa.SplitCheckTfaCodeParams
import app.usecase.BackendUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import network.operation.OperationId
import network.tfa.TfaCodeChallengeResponseDto
import payment.tfa.PrepaymentCheckTfaCodeRequestDto

/**
 * Submits the SMS code of a split payment's challenge and yields the operation id that tracks it.
 */
internal class SplitCheckUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : BackendUseCase<SplitCheckTfaCodeParams, SplitSubmitChallengeRequest, TfaCodeChallengeResponseDto, OperationId>(dispatchers) {

    /**
     * The transaction id keys the request, and the code travels alone in its body DTO.
     */
    override fun prepare(params: SplitCheckTfaCodeParams): SplitSubmitChallengeRequest =
        SplitSubmitChallengeRequest(params.transactionId, PrepaymentCheckTfaCodeRequestDto(code = params.code))

    override suspend fun performRequest(params: SplitSubmitChallengeRequest): Result<TfaCodeChallengeResponseDto> =
        api.getMerchantInfo(params)

    override fun transform(response: TfaCodeChallengeResponseDto): OperationId = response.operationId
}
