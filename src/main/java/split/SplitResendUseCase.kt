/*
 * Wraps a transaction id in a resend request, sends it through the api and keeps only the
 * response's operation id. The overrides chain by type, and any failure the api reports stays
 * inside the Result that performRequest returns.
 */
package split

import javax.inject.Inject
import app.split.SplitResendChallengeRequest
import app.usecase.BackendUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import network.operation.OperationId
import network.tfa.TfaCodeChallengeResponseDto
import transaction2.TransactionId

/**
 * Asks for a new SMS code for a split payment's challenge and yields the operation id that tracks
 * it.
 */
internal class SplitResendUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : BackendUseCase<TransactionId, SplitResendChallengeRequest, TfaCodeChallengeResponseDto, OperationId>(dispatchers) {

    /**
     * The transaction id is the request's only content, so no code is sent on resend.
     */
    override fun prepare(params: TransactionId): SplitResendChallengeRequest = SplitResendChallengeRequest(params)

    override suspend fun performRequest(params: SplitResendChallengeRequest): Result<TfaCodeChallengeResponseDto> =
        api.getPaymentMethods(params)

    override fun transform(response: TfaCodeChallengeResponseDto): OperationId = response.operationId
}
