package app.payment.methods

import app.state.DeferredCache
import app.state.getDeferred
import app.usecase2.SecondBackendUseCase
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import oauth.OAuthToken
import sbp.token.BankLogo
import sbp.token.PayCard
import sbp.token.PaymentMethodsData
import sbp.token.UserCard
import sbp.token.UserSbpToken
import sbp.token.UserSbpToken2
import util.awaitOrNull

class PaymentMethodsViewModel(
    private val scopes: CoroutineScopes,
    private val getPaymentMethods: SecondBackendUseCase,
    private val beltaNoRepository: BeltaNoViewModel,
) : DeferredCache<OAuthToken, PaymentMethodsViewModel.PaymentMethods>(scopes.ioScope) {

    data class PaymentMethods(
        val payCard: PayCard?,
        val userCards: List<PayCard>,
        val userSbpTokens: List<UserSbpToken2>,
    ) {
        override fun toString(): String =
            "Methods(payCard=$payCard, userCards=$userCards, userSbpTokens=$userSbpTokens)"
    }

    override suspend fun loadFromSource(key: OAuthToken): Result<PaymentMethods> {
        return loadPaymentMethods(key.value)
    }

    protected suspend fun loadPaymentMethods(token: String): Result<PaymentMethods> {
        // A backend failure is returned unchanged and no partial PaymentMethods is built.
        val resp = getPaymentMethods.a(Unit).getOrElse { return Result.failure(it) }
        return buildPaymentMethods(resp)
    }

    // The selected card becomes the pay card; the remaining cards are listed as user cards.
    private suspend fun buildPaymentMethods(data: PaymentMethodsData): Result<PaymentMethods> {
        // Logos are optional: a null map leaves every logo null instead of failing the result.
        val beltaNo = beltaNoRepository.getDeferred().awaitOrNull()
        
        // Only the first selected card becomes payCard; any further selected cards appear in
        // neither list, since the filter below drops all selected ones.
        val payCardData = data.cards.firstOrNull { it.status.isSelected }
        val payCard = payCardData?.toUserCard(beltaNo)

        val userCards = data.cards
            .filter { !it.status.isSelected }
            .map { it.toUserCard(beltaNo) }

        val userSbpTokens = data.sbpTokens
            .map { it.toSbpToken(beltaNo) }

        return Result.success(PaymentMethods(payCard, userCards, userSbpTokens))
    }

    /**
     * The logo is looked up by bankName, so an unknown bank gives a null logo.
     */
    private fun UserCard.toUserCard(beltaNo: Map<String, BankLogo>?): PayCard = PayCard(
        id = id,
        name = title,
        date = expiry,
        isLoaded = true,
        cardNumber = number,
        bankName = bankName,
        holderName = holder,
        isLocked = isLocked,
        logo = beltaNo?.get(bankName),
        status = status,
    )

    /**
     * The logo lookup uses the plain bankName, not the localized en or ru names.
     */
    private fun UserSbpToken.toSbpToken(beltaNo: Map<String, BankLogo>?): UserSbpToken2 = UserSbpToken2(
        tokenId = UserSbpToken2.TokenId.checkValue(tokenId),
        memberId = UserSbpToken2.MemberId.wrap(memberId),
        name = name,
        bankName = UserSbpToken2.BankName(
            en = bankNameEn,
            ru = bankNameRu,
        ),
        bankNameFallback = bankName,
        logo = beltaNo?.get(bankName),
    )
}
