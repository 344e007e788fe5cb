/*
 * Builds the order details for the success screen. doExecute reads the current token from the auth
 * facade and asks the order repository for the order behind the payment URL. It then copies the
 * order's fields, together with the merchant's display name, into a Success response.
 */
package app.factory.auth

import javax.inject.Inject
import app.usecase.DispatchedUseCase
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import com.yandex.pay.inapps.domain.usecases.paymentdetails.SuccessPaymentDetailsResponse
import factories.OrderDetailsRepository
import oauth.OAuthToken
import v4.PrepaymentRequest

/**
 * Loads the order behind a paid payment URL for the success screen, as the signed-in user when
 * there is one. A failed load gives EmptyPaymentDetails.
 */
internal class PaymentDetailsUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val repository: OrderDetailsRepository,
    private val merchantData: MerchantData,
    private val authFacade: IAuthFacade,
) : DispatchedUseCase<String, SuccessPaymentDetailsResponse>(dispatchers.io) {

    /**
     * params is the payment URL of the paid order.
     */
    override suspend fun doExecute(params: String): SuccessPaymentDetailsResponse {
        // With no signed-in user the facade gives null, and the order is requested without a
        // token.
        val token = authFacade.getToken()?.let { OAuthToken(it) }
        // The repository's result is awaited, which suspends until the load ends. The map step
        // runs only on success, and a failure goes to getOrElse.
        return repository.getData(PrepaymentRequest(params, token)).await()
            .map { order ->
                SuccessPaymentDetailsResponse.Success(
                    orderId = order.orderId,
                    currencyCode = order.currency,
                    merchantName = merchantData.name.value,
                    cart = order.cart,
                    paymentMethod = order.paymentMethod,
                    isPrepayment = order.isPrepayment,
                    metadata = order.metadata,
                )
            }
            .getOrElse { SuccessPaymentDetailsResponse.EmptyPaymentDetails }
    }
}
