/*
 * Resolves a billing email from an OAuth token on the default dispatcher. It uses the email from
 * user details first, then the billing email from user settings, and returns null when neither
 * gives a non-empty value.
 */
package app.user.details

import javax.inject.Inject
import app.di.storage.FetchUserDetailsUseCase
import app.settings2.SettingsLoader
import app.usecase.DispatchedUseCase
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineDispatchers
import oauth.OAuthToken
import oauth.of
import util.awaitOrNull
import util.nullIfEmpty

/**
 * Loads the billing email of the user.
 *
 * Priorities:
 * 1. The email from the user details.
 * 2. The billing email from the user settings.
 */
internal class GetBillingEmailUseCase @Inject constructor(
    dispatchers: CoroutineDispatchers,
    private val userDetailsRepository: FetchUserDetailsUseCase,
    private val userSettingsRepository: SettingsLoader,
) : DispatchedUseCase<OAuthToken, String?>(dispatchers.default) {

    override suspend fun doExecute(params: OAuthToken): String? {
        // The token is unwrapped here and wrapped again with OAuthToken.of for each repository
        // call.
        return loadBillingEmail(params.value)
    }

    /**
     * A null details result or an empty details email falls through to the settings lookup. For
     * example, an empty details email with a set settings billingEmail returns the settings value.
     */
    protected suspend fun loadBillingEmail(token: String) =
        userDetailsRepository
            .getData(OAuthToken.of(token))
            .awaitOrNull()
            ?.email
            .nullIfEmpty()
            ?: userSettingsRepository
                .getData(OAuthToken.of(token))
                .awaitOrNull()
                ?.billingEmail
                .nullIfEmpty()
}
