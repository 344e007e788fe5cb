package app.converters

import javax.inject.Inject
import com.yandex.pay.inapps.core.mvi.usecases.converter.OneWayConverter
import network.models.UserCardDto
import sbp.token.CardNetwork
import sbp.token.UserCard

internal class PaymentMethodConverter @Inject constructor(
    private val authMethodConverter: AuthMethodConverter,
    private val yaBankConverter: FlagsConverter,
) : OneWayConverter<UserCardDto, UserCard> {

    /**
     * Unrecognised auth methods are dropped rather than failing, so ["PAN_ONLY", "X"] becomes
     * [PanOnly] and the list may end up empty. yaBank is mapped with the injected converter.
     */
    fun convert(from: UserCardDto): UserCard {
        return UserCard(
            id = from.id,
            uid = from.uid,
            trustCardId = from.trustCardId,
            allowedAuthMethods = from.allowedAuthMethods.mapNotNull(authMethodConverter::convert),
            issuerBank = from.issuerBank,
            cardNetwork = CardNetwork.of(from.cardNetwork),
            last4Digits = from.last4Digits,
            yaBank = yaBankConverter.convert(from.yaBank),
        )
    }
}
