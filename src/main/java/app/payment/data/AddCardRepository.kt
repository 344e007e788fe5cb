package app.payment.data

import com.yandex.pay.inapps.core.network.api.mobpayment.MobilePaymentApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import app.usecase.BackendUseCase
import mobilepayment.SupplyPaymentDataRequest
import app.payment.dto.SupplyPaymentDataRequestParams
import app.payment.dto.SupplyPaymentDataResponseDto
import mobilepaymentrequests.SupplyPaymentDataContextRequest
import addcard.AddCardParams
import addcard.AddCardResult

internal class AddCardRepository(
    dispatchers: CoroutineDispatchers,
    private val frontbackApi: MobilePaymentApi,
) : BackendUseCase<AddCardParams, SupplyPaymentDataRequestParams, SupplyPaymentDataResponseDto, AddCardResult>(dispatchers) {
    /**
     * The add-card data is sent through MobilePaymentApi.supplyPaymentData, with the auth fields
     * unpacked into the context request.
     */
    override suspend fun performRequest(requestDto: SupplyPaymentDataRequestParams): Result<SupplyPaymentDataResponseDto> {
        return frontbackApi.supplyPaymentData(
            SupplyPaymentDataContextRequest(
                oAuthToken = requestDto.oAuthToken,
                uid = requestDto.uid,
                data = requestDto.dto,
                serviceToken = requestDto.serviceToken,
            ),
        )
    }
    /**
     * The card type is always "new_card". The data and CVN tokens are passed through unchanged.
     */
    override fun prepare(params: AddCardParams): SupplyPaymentDataRequestParams {
        return SupplyPaymentDataRequestParams(
            dto = SupplyPaymentDataRequest(
                purchaseToken = params.purchaseToken,
                newCard = SupplyPaymentDataRequest.NewCard(
                    type = "new_card",
                    dataToken = params.card.dataToken,
                    cvnToken = params.card.cvnToken,
                    bindCard = params.isBindCard,
                ),
            ),
            serviceToken = params.serviceToken,
            oAuthToken = params.oAuthToken,
            uid = params.uid,
        )
    }
    /**
     * Status and message code are looked up by their raw value. An unrecognised or null value
     * becomes UNKNOWN instead of throwing.
     */
    override fun transform(response: SupplyPaymentDataResponseDto): AddCardResult {
        return AddCardResult(
            status = AddCardResult.AddCardResultStatus.values().find {
                // find returns the first match, so if two constants share a value, the one
                // declared earlier wins.
                it.value == response.status
            } ?: AddCardResult.AddCardResultStatus.UNKNOWN,
            code = AddCardResult.AddCardResultCode.values().find {
                it.value == response.messageCode
            } ?: AddCardResult.AddCardResultCode.UNKNOWN,
        )
    }
}
