/*
 * Sends the tokenized data of a newly entered card for a purchase and turns the reply into a
 * status and a message code. The signatures chain together: prepare turns a PaymentDataRequest
 * into request params, performRequest posts them through supplyPaymentData, and transform maps the
 * response DTO to a PaymentDataResponse.
 */
package app.payment.data

import javax.inject.Inject
import com.yandex.pay.inapps.core.network.api.mobpayment.MobilePaymentApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import app.usecase.BackendUseCase
import app.payment.dto.SuppplyPaymentDataRequestDto
import app.payment.dto.SupplyPaymentDataRequestParams
import app.payment.dto.SupplyPaymentDataResponseDto
import app.request.SupplyPaymentDataRequest
import oauth.OAuthToken
import paymentdata.PaymentDataRequest
import paymentdata.PaymentDataResponse

internal class AddCardRepository @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val frontbackApi: MobilePaymentApi,
) : BackendUseCase<PaymentDataRequest, SupplyPaymentDataRequestParams, SupplyPaymentDataResponseDto, PaymentDataResponse>(dispatchers) {
    /**
     * Renames fields for the API: serviceToken goes out as config and dto as payload, and a
     * missing OAuth token stays null. The API Result is returned as it is, with no failure
     * handling here.
     */
    override suspend fun performRequest(requestDto: SupplyPaymentDataRequestParams): Result<SupplyPaymentDataResponseDto> {
        return frontbackApi.supplyPaymentData(
            SupplyPaymentDataRequest(
                config = requestDto.serviceToken,
                uid = requestDto.uid,
                payload = requestDto.dto,
                oauthToken = requestDto.oAuthToken?.value,
            ),
        )
    }
    /**
     * The payment method is the fixed string "new_card". The card's pmd and psd become the data
     * and CVN tokens, and bindCard is passed through unchanged.
     */
    override fun prepare(params: PaymentDataRequest): SupplyPaymentDataRequestParams {
        return SupplyPaymentDataRequestParams(
            dto = SuppplyPaymentDataRequestDto(
                purchaseToken = params.purchaseToken.value,
                paymentMethodData = SuppplyPaymentDataRequestDto.NewCard(
                    method = "new_card",
                    dataToken = params.paymentCard.pmd,
                    cvnToken = params.paymentCard.psd,
                    isBindCard = params.bindCard,
                ),
            ),
            serviceToken = params.serviceToken,
            oAuthToken = params.token?.let { OAuthToken(it) },
            uid = params.uid,
        )
    }
    /**
     * Looks up each response string among the enum values. A string that matches none, such as a
     * status the enum lacks, becomes UNKNOWN instead of failing.
     */
    override fun transform(response: SupplyPaymentDataResponseDto): PaymentDataResponse {
        return PaymentDataResponse(
            status = PaymentDataResponse.Status.values().find {
                it.value == response.status
            } ?: PaymentDataResponse.Status.UNKNOWN,
            code = PaymentDataResponse.Code.values().find {
                it.value == response.messageCode
            } ?: PaymentDataResponse.Code.UNKNOWN,
        )
    }
}
