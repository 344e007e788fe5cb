/*
 * Submits a checkout for a session binding through the pay API, built as a BackendUseCase. prepare
 * pairs the params with a request DTO made from the payment method and discount slugs.
 * performRequest takes that pair and sends the DTO under the params' checkout order id. transform
 * accepts the Unit result and yields Unit.
 */
package app.payment2

import javax.inject.Inject
import app.session.params.SessionBindingParams
import app.usecase.BackendUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import network.models.DiscountSlugDto
import network.models.SessionBindingRequestDto

internal class PaymentRequestHandler @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val api: YPayApi
) : BackendUseCase<SessionBindingParams, Pair<SessionBindingParams, SessionBindingRequestDto>, Unit, Unit>(dispatchers) {

    override fun prepare(params: SessionBindingParams) = buildRequest(params)

    override suspend fun performRequest(input: Pair<SessionBindingParams, SessionBindingRequestDto>) = sendRequest(input)

    override fun transform(prepared: Unit) = validateResponse(prepared)

    /**
     * The params travel beside the DTO because the checkout order id, which the DTO is not built
     * with, goes into the call separately.
     */
    protected suspend fun sendRequest(intent: Pair<SessionBindingParams, SessionBindingRequestDto>) =
        api.submitCheckout(intent.first.checkoutOrderId.value, intent.second)

    protected fun buildRequest(params: SessionBindingParams): Pair<SessionBindingParams, SessionBindingRequestDto> {
        // Each slug gets its own DiscountSlugDto in the same order, so an empty list gives an
        // empty list.
        val request = SessionBindingRequestDto(
            paymentMethod = params.paymentMethod,
            discountSlugList = params.discountSlugList.map { DiscountSlugDto(it) }
        )
        return Pair(params, request)
    }

    protected fun validateResponse(response: Unit) {
    }
}
