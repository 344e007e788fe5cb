/*
 * Fetches the user's cards and SBP tokens from the backend and turns the response into
 * PaymentMethodsData. performWork sends an empty CardsRequest through the API. transform takes the
 * returned DTO and passes it to convertCards. convertCards sends each card through the injected
 * PaymentMethodConverter and each SBP token through convertCard. The class itself keeps no state
 * between calls.
 */
package app.converters2

import javax.inject.Inject
import app.converters.PaymentMethodConverter
import app.usecase.ParameterizedBackendUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import cards.CardsRequest
import network.models.SbpTokenDto
import network.models.UserPaymentMethodsDto
import sbp.token.PaymentMethodsData
import sbp.token.UserSbpToken

internal class CardsUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val cardsConverter: PaymentMethodConverter,
    private val api: YPayApi
) : ParameterizedBackendUseCase<PaymentMethodsData, UserPaymentMethodsDto>(dispatchers) {

    override fun transform(response: UserPaymentMethodsDto): PaymentMethodsData {
        return convertCards(response)
    }

    /**
     * The API call's Result is returned as is, so a failure comes back as a failed Result and
     * nothing here catches it.
     */
    override suspend fun performWork(): Result<UserPaymentMethodsDto> {
        return api.fetchUserCards(CardsRequest())
    }

    /**
     * Each output list keeps the size and order of its source list. An empty cards or sbpTokens
     * list gives an empty list, not an error.
     */
    protected fun convertCards(response: UserPaymentMethodsDto): PaymentMethodsData {
        return PaymentMethodsData(
            response.cards.map { cardsConverter.convert(it) },
            response.sbpTokens.map { convertCard(it) }
        )
    }

    private fun convertCard(s: SbpTokenDto): UserSbpToken {
        // Only id and memberId go through the serializers; the two bank names make one BankName,
        // and the token comes without a logo.
        return UserSbpToken(
            UserSbpToken.BillingContactSerializer.convert(s.id),
            s.name,
            UserSbpToken.MemberIdSerializer.convert(s.memberId),
            UserSbpToken.BankName(s.memberName, s.memberNameRus),
            s.issuerBank,
            null,
        )
    }
}
