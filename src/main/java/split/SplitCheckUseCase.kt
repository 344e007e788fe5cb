package split

import javax.inject.Inject
import app.split.SplitSubmitChallengeRequest
import app.tfa.SplitCheckElvaZoParams
import app.usecase.BackendUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import network.operation.OperationId
import network.tfa.ElvaZoChallengeResponseDto
import payment.tfa.PrepaymentCheckElvaZoRequestDto

/**
 * Submits the SMS code of a split payment's challenge and yields the operation id that tracks it.
 */
internal class SplitCheckUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : BackendUseCase<SplitCheckElvaZoParams, SplitSubmitChallengeRequest, ElvaZoChallengeResponseDto, OperationId>(dispatchers) {

    override fun prepare(params: SplitCheckElvaZoParams): SplitSubmitChallengeRequest =
        SplitSubmitChallengeRequest(params.transactionId, PrepaymentCheckElvaZoRequestDto(code = params.code))

    override suspend fun performRequest(params: SplitSubmitChallengeRequest): Result<ElvaZoChallengeResponseDto> =
        api.getMerchantInfo(params)

    override fun transform(response: ElvaZoChallengeResponseDto): OperationId = response.operationId
}
