/*
 * Makes the given card the user's default payment method. Within the auth facade's block it reads
 * the user's settings, replaces cardId with the card's value via updateUserSettingsUseCase, and
 * then reloads settings with forceLoad so the cached copy reflects the change.
 */
package app.payment

import javax.inject.Inject
import app.settings2.SettingsLoader
import app.usecase.DispatchedUseCase
import app.usecase5.BackendUseCaseWrapperThree
import app.ids3.CardId
import com.yandex.pay.inapps.base.core.models.cards.UserPaymentMethod
import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import util.awaitOrNull

internal class SelectDefaultCardUseCase @Inject constructor(
    coroutineDispatchers: CoroutineDispatchers,
    private val userSettingsRepository: SettingsLoader,
    private val updateUserSettingsUseCase: BackendUseCaseWrapperThree,
    private val iAuthFacade: IAuthFacade,
) : DispatchedUseCase<CardId, Unit>(coroutineDispatchers.main) {

    override suspend fun doExecute(params: CardId) {
        iAuthFacade.execute { oauthToken ->
            val paymentSettings = userSettingsRepository.getData(oauthToken).awaitOrNull()

            // With null settings the update is skipped, but the forced reload still happens.
            if (paymentSettings != null) {
                // Only cardId changes; copy carries over the rest.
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
