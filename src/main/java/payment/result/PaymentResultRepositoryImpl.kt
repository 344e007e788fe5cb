package payment.result

import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.domain.repositories.paymentresult.IPaymentResultRepository
import java.util.concurrent.atomic.AtomicReference

/**
 * Holds the payment result. A new result is stored only while the current one is
 * [YPayResult.Cancelled]; [clear] resets it to [YPayResult.Cancelled].
 */
class PaymentResultRepositoryImpl : IPaymentResultRepository {

    private val paymentResultRef = AtomicReference<YPayResult>(YPayResult.Cancelled)

    override fun clear() {
        paymentResultRef.set(YPayResult.Cancelled)
    }

    override fun set(value: YPayResult) {
        // Atomic check-and-set. When results race, only the first one is kept and the rest are
        // silently dropped.
        paymentResultRef.compareAndSet(YPayResult.Cancelled, value)
    }

    override fun get(): YPayResult = paymentResultRef.get()
}
