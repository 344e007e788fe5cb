package restart

import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.domain.repositories.paymentresult.IPaymentResultRepository
import navigation.route.ScreenRoute
import javax.inject.Inject

/**
 * Starts the payment over on the given screen: the stored result is dropped and the flow restarts
 * there.
 */
internal class RestartPaymentHandler @Inject constructor(
    private val router: FullscreenRouter,
    private val paymentResultRepository: IPaymentResultRepository,
) {
    fun handle(screenRoute: ScreenRoute) {
        paymentResultRepository.clear()
        router.restartFlow(screenRoute)
    }
}
