/*
 * Resolves merchant details for a payment URL as three steps of a BackendUseCase, whose types
 * chain together. prepare turns a MerchantIdRequest into the request DTO. performRequest sends
 * that DTO through YPayApi. transform maps the response DTO into a MerchantIdRequestResponse.
 */
package payment.request

import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers

import app.merchant2.MerchantIdRequest
import app.merchant2.MerchantIdRequestResponse

import app.usecase.BackendUseCase

import network.models.GetMerchantIdByUrlRequestDto
import network.models.GetMerchantIdResponseDto

internal class PaymentRequestHandler(
    dispatchers: CoroutineDispatchers,
    private val payApi: YPayApi
) : BackendUseCase<MerchantIdRequest, GetMerchantIdByUrlRequestDto, GetMerchantIdResponseDto, MerchantIdRequestResponse>(
    dispatchers
) {

    /**
     * Copies the payment URL one-to-one. Nothing is checked or defaulted here.
     */
    protected override fun prepare(params: MerchantIdRequest): GetMerchantIdByUrlRequestDto {
        return GetMerchantIdByUrlRequestDto(
            paymentUrl = params.paymentUrl,
        )
    }

    protected override suspend fun performRequest(input: GetMerchantIdByUrlRequestDto): Result<GetMerchantIdResponseDto> {
        // Whatever Result getOrderDetails returns goes back unchanged, and that includes failures;
        // nothing here catches, retries or inspects it.
        return payApi.getOrderDetails(input)
    }

    protected override fun transform(response: GetMerchantIdResponseDto): MerchantIdRequestResponse {
        // The raw merchantId from the response is wrapped in the MerchantId type; fullPaymentUrl
        // and orderToken are passed through as received.
        return MerchantIdRequestResponse(
            merchantId = MerchantId(response.merchantId),
            fullPaymentUrl = response.fullPaymentUrl,
            orderToken = response.orderToken,
        )
    }
}
