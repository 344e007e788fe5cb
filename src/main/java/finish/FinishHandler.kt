package finish

import com.yandex.pay.inapps.YPayResult
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.domain.repositories.paymentresult.IPaymentResultRepository
import javax.inject.Inject

/**
 * Ends the payment screen: with the result the flow has stored (Cancelled while none is), or with
 * the one given.
 */
internal class FinishHandler @Inject constructor(
    private val router: FullscreenRouter,
    private val paymentResultRepository: IPaymentResultRepository,
) {
    fun finish() = finishWithResult(paymentResultRepository.get() ?: YPayResult.Cancelled)

    fun finishWithResult(result: YPayResult) = router.finishWithResult(result)
}
