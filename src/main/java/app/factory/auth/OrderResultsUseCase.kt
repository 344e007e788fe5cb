package app.factory.auth

import app.usecase.DispatchedUseCase
import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.base.api.OrderId
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import factories.OrderDetailsRepository
import payment.cache.CachedPaymentData
import v4.PrepaymentRequest

/**
 * Turns the payments the store remembers into successes: each one whose order is paid by now gives
 * a Success with its order id and the order's metadata; unpaid or unknown ones give nothing.
 */
internal class OrderResultsUseCase(
    dispatchers: CoroutineDispatchers,
    private val paymentSuccessCheck: PaymentSuccessCheckUseCase,
    private val orderDetailsRepository: OrderDetailsRepository,
) : DispatchedUseCase<List<CachedPaymentData>, List<YPayResult.Success>>(dispatchers.io) {

    override suspend fun doExecute(params: List<CachedPaymentData>): List<YPayResult.Success> =
        params.filter { paymentSuccessCheck.execute(it.paymentUrl) }
            .map { payment ->
                val order = orderDetailsRepository.getData(PrepaymentRequest(payment.paymentUrl, null))
                    .await()
                    .getOrNull()
                YPayResult.Success(OrderId(payment.orderId), order?.metadata)
            }
}
