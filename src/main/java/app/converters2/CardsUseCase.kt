package app.converters2

import app.converters.PaymentMethodConverter
import app.usecase.ParameterizedBackendUseCase
import com.yandex.pay.inapps.core.network.api.pay.YPayApi
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import cards.CardsRequest
import network.models.SbpTokenDto
import network.models.UserPaymentMethodsDto
import sbp.token.PaymentMethodsData
import sbp.token.UserSbpToken

internal class CardsUseCase(
    dispatchers: CoroutineDispatchers,
    private val cardsConverter: PaymentMethodConverter,
    private val api: YPayApi
) : ParameterizedBackendUseCase(dispatchers) {

    override fun transform(body: Any?): Any? {
        // A null body, or one that is not UserPaymentMethodsDto, makes this cast throw.
        return convertCards(body as UserPaymentMethodsDto)
    }

    override suspend fun performWork(): Result<Any?> {
        return api.e(CardsRequest())
    }

    protected fun convertCards(response: UserPaymentMethodsDto): PaymentMethodsData {
        // Both lists keep their order and length, so empty input gives empty lists.
        return PaymentMethodsData(
            response.cards.map { cardsConverter.convert(it) },
            response.sbpTokens.map { convertCard(it) }
        )
    }

    private fun convertCard(s: SbpTokenDto): UserSbpToken {
        // Only id and memberId go through the serializers; the other fields are passed as they
        // are.
        return UserSbpToken(
            UserSbpToken.BillingContactSerializer.convert(s.id),
            s.name,
            UserSbpToken.MemberIdSerializer.convert(s.memberId),
            s.memberName,
            s.memberNameRus,
            s.issuerBank
        )
    }
}
