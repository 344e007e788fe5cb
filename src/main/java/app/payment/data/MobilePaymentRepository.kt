/*
 * Starts payment tokenization for a purchase through initVerification and returns the tokenization
 * context as a TransactionContext. prepare builds the params, performRequest sends them and
 * transform maps the reply, with each step's output typed as the next step's input.
 */
package app.payment.data

import javax.inject.Inject
import com.yandex.pay.inapps.core.network.api.mobpayment.MobilePaymentApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import app.payment.dto.InitPaymentTokenizationRequestDto
import app.payment.dto.InitPaymentTokenizationRequestParams
import app.payment.dto.InitPaymentTokenizationResponseDto
import app.request.InitPaymentTokenizationContextRequest
import oauth.OAuthToken
import transaction.TransactionContext
import transaction.TransactionRequest
import app.usecase.BackendUseCase

internal class MobilePaymentRepository @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val frontbackApi: MobilePaymentApi,
) : BackendUseCase<TransactionRequest, InitPaymentTokenizationRequestParams, InitPaymentTokenizationResponseDto, TransactionContext>(dispatchers) {
    /**
     * serviceToken is sent as config and dto as body, and a missing OAuth token is sent as null.
     * Failures come back inside the Result unchanged.
     */
    override suspend fun performRequest(requestDto: InitPaymentTokenizationRequestParams): Result<InitPaymentTokenizationResponseDto> {
        return frontbackApi.initVerification(
            InitPaymentTokenizationContextRequest(
                config = requestDto.serviceToken,
                uid = requestDto.uid,
                oauthToken = requestDto.oAuthToken?.value,
                body = requestDto.dto,
            ),
        )
    }
    /**
     * Only the purchase token goes into the body. The uid, service token and OAuth token travel
     * beside it as request params.
     */
    override fun prepare(params: TransactionRequest): InitPaymentTokenizationRequestParams {
        return InitPaymentTokenizationRequestParams(
            oAuthToken = params.token?.let { OAuthToken(it) },
            dto = InitPaymentTokenizationRequestDto(params.purchaseToken),
            uid = params.uid,
            serviceToken = params.serviceToken,
        )
    }
    /**
     * Every field comes from tokenizationContext; op and op_id become operation and operationId.
     */
    override fun transform(response: InitPaymentTokenizationResponseDto): TransactionContext {
        // The uid here is the one the backend returns, not the params.uid sent in prepare.
        return TransactionContext(
            uid = response.tokenizationContext.uid,
            loginId = response.tokenizationContext.loginId,
            operation = response.tokenizationContext.op,
            operationId = response.tokenizationContext.opId,
        )
    }
}
