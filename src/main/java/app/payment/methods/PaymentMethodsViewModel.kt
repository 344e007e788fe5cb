package app.payment.methods

import javax.inject.Inject
import com.yandex.pay.inapps.core.di.scopes.SessionScope
import app.state.DeferredCache
import app.usecase2.SecondBackendUseCase
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import oauth.OAuthToken
import sbp.token.BankLogo
import sbp.token.PaymentMethodsData
import sbp.token.UserCard
import sbp.token.UserSbpToken
import util.awaitOrNull

@SessionScope
internal class PaymentMethodsViewModel @Inject constructor(
    private val scopes: CoroutineScopes,
    private val getPaymentMethods: SecondBackendUseCase,
    private val bankLogosRepository: BankLogosRepository,
) : DeferredCache<OAuthToken, PaymentMethodsViewModel.PaymentMethods>(scopes.ioScope) {

    data class PaymentMethods(
        val payCard: UserCard?,
        val userCards: List<UserCard>,
        val userSbpTokens: List<UserSbpToken>,
    ) {
        override fun toString(): String =
            "Methods(payCard=$payCard, userCards=$userCards, userSbpTokens=$userSbpTokens)"
    }

    override suspend fun loadFromSource(key: OAuthToken): Result<PaymentMethods> {
        return loadPaymentMethods(key.value)
    }

    protected suspend fun loadPaymentMethods(token: String): Result<PaymentMethods> {
        // A backend failure is returned unchanged and no partial PaymentMethods is built.
        val resp = getPaymentMethods.run(Unit).getOrElse { return Result.failure(it) } as PaymentMethodsData
        return buildPaymentMethods(resp)
    }

    // The card of the pay service's own bank becomes the pay card; the remaining cards are listed as user cards.
    private suspend fun buildPaymentMethods(data: PaymentMethodsData): Result<PaymentMethods> {
        // Logos are optional: a null map leaves every logo null instead of failing the result.
        val bankLogos = bankLogosRepository.getData(Unit).awaitOrNull()
        
        // Only the first such card becomes payCard; any further ones appear in
        // neither list, since the filter below drops all of them.
        val payCard = data.cards.firstOrNull { it.yaBank.isYaBank }

        val userCards = data.cards
            .filter { !it.yaBank.isYaBank }

        val userSbpTokens = data.sbpTokens
            .map { it.toSbpToken(bankLogos) }

        return Result.success(PaymentMethods(payCard, userCards, userSbpTokens))
    }

    /**
     * The logo is looked up by the issuing bank, so an unknown bank keeps the token's own logo.
     */
    private fun UserSbpToken.toSbpToken(bankLogos: Map<String, BankLogo>?): UserSbpToken =
        copy(bankLogo = bankLogos?.get(issuerBank) ?: bankLogo)
}
