package app.factory.auth

import javax.inject.Inject
import app.redirect.PaymentUrlMetaInfoDto
import app.redirect.SimplifiedPaymentStatus
import app.redirect.request.PaymentUrlInfoRequest
import app.usecase.DispatchedUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers

/**
 * Tells whether the order behind a payment URL is already paid. A failed lookup counts as not
 * paid, so the payment goes on.
 */
internal class PaymentSuccessCheckUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi,
) : DispatchedUseCase<String, Boolean>(dispatchers.io) {

    override suspend fun doExecute(params: String): Boolean =
        api.fetchOrderInfo(PaymentUrlInfoRequest(PaymentUrlMetaInfoDto(paymentUrl = params)))
            .map { it.orderStatus == SimplifiedPaymentStatus.SUCCESS }
            .getOrDefault(false)
}
