package app.payment.data

import com.yandex.pay.inapps.core.network.api.mobpayment.MobilePaymentApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import app.payment.dto.InitPaymentTokenizationRequestDto
import app.payment.dto.InitPaymentTokenizationRequestParams
import app.payment.dto.InitPaymentTokenizationResponseDto
import app.request.InitPaymentTokenizationContextRequest
import tokenization.InitPaymentTokenizationParams
import tokenization.TokenizationResult
import app.usecase.BackendUseCase

/**
 * This starts payment tokenization through MobilePaymentApi.initVerification.
 */
internal class MobilePaymentRepository(
    dispatchers: CoroutineDispatchers,
    private val frontbackApi: MobilePaymentApi,
) : BackendUseCase<InitPaymentTokenizationParams, InitPaymentTokenizationRequestParams, InitPaymentTokenizationResponseDto, TokenizationResult>(dispatchers) {
    override suspend fun performRequest(requestDto: InitPaymentTokenizationRequestParams): Result<InitPaymentTokenizationResponseDto> {
        return frontbackApi.initVerification(
            InitPaymentTokenizationContextRequest(
                oAuthToken = requestDto.oAuthToken,
                uid = requestDto.uid,
                serviceToken = requestDto.serviceToken,
                data = requestDto.dto,
            ),
        )
    }
    /**
     * Only purchaseToken goes into the request body. The auth fields travel next to it and are
     * unpacked into the context request in sendRequest.
     */
    override fun prepare(params: InitPaymentTokenizationParams): InitPaymentTokenizationRequestParams {
        return InitPaymentTokenizationRequestParams(
            oAuthToken = params.oAuthToken,
            dto = InitPaymentTokenizationRequestDto(params.purchaseToken),
            uid = params.uid,
            serviceToken = params.serviceToken,
        )
    }
    /**
     * Every field comes from tokenizationContext. The backend's tokenizationId is exposed here as
     * paymentContextId.
     */
    override fun transform(response: InitPaymentTokenizationResponseDto): TokenizationResult {
        return TokenizationResult(
            paymentUrl = response.tokenizationContext.paymentUrl,
            orderId = response.tokenizationContext.orderId,
            paymentContextId = response.tokenizationContext.tokenizationId,
            status = response.tokenizationContext.status,
        )
    }
}
