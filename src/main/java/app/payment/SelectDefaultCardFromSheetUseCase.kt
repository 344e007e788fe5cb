/*
 * Sets the given token as the user's default payment method. Inside the auth facade's block it
 * loads the user's settings, stores the token's value as cardId through updateUserSettingsUseCase,
 * then forces a fresh load so cached settings pick up the change.
 */
package app.payment

import javax.inject.Inject
import app.settings2.SettingsLoader
import app.usecase.DispatchedUseCase
import app.usecase5.BackendUseCaseWrapperThree
import com.yandex.pay.inapps.base.core.models.cards.UserPaymentMethod
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import sbp.token.UserSbpToken.Id as TokenId
import util.awaitOrNull

internal class SelectDefaultCardFromSheetUseCase @Inject constructor(
    coroutineDispatchers: CoroutineDispatchers,
    private val userSettingsRepository: SettingsLoader,
    private val updateUserSettingsUseCase: BackendUseCaseWrapperThree,
    private val iAuthFacade: IAuthFacade,
) : DispatchedUseCase<TokenId, Unit>(coroutineDispatchers.main) {

    override suspend fun doExecute(params: TokenId) {
        iAuthFacade.execute { oauthToken ->
            val paymentSettings = userSettingsRepository.getData(oauthToken).awaitOrNull()

            // If awaitOrNull yields null, no update is sent, yet the forced reload below still
            // runs.
            if (paymentSettings != null) {
                // copy keeps every other settings field.
                val updatedSettings = paymentSettings
                    .copy(
                        cardId = UserPaymentMethod.Id(params.value)
                    )

                updateUserSettingsUseCase.run(updatedSettings)
            }

            // Reload the settings, bypassing the cached value
            userSettingsRepository.getData(oauthToken, forceLoad = true)
        }
    }
}
