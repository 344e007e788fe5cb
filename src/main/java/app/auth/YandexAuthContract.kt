/*
 * Adapts the Yandex auth SDK to an activity-result contract: createIntent builds the launch intent
 * with default login options, and parseResult turns the SDK's returned result into a
 * YPayAuthResult by mapping each of its three subtypes to Cancelled, Failure or Success.
 */
package app.auth

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.oauth.OAuthScope
import com.yandex.authsdk.YandexAuthLoginOptions
import com.yandex.authsdk.YandexAuthResult
import com.yandex.authsdk.YandexAuthSdk
import com.yandex.pay.inapps.feature.auth.impl.internal.models.YPayAuthResult
import javax.inject.Provider

internal class YandexAuthContract(
    authSdkProvider: Provider<YandexAuthSdk>,
) : ActivityResultContract<OAuthScope, YPayAuthResult>() {

    // Resolved from the provider on first use
    private val authSdkLazy = lazy { authSdkProvider.get() }
    private val authSdk get() = authSdkLazy.value

    override fun createIntent(context: Context, input: OAuthScope): Intent {
        return authSdk.a().a(
            context,
            YandexAuthLoginOptions()
        )
    }

    override fun parseResult(resultCode: Int, intent: Intent?): YPayAuthResult {
        val result = authSdk.a().parseResult(resultCode, intent)
        // This when is the return expression and has no else branch, so its three subtypes must
        // cover the sealed result type, and adding a subtype makes this fail to compile.
        return when (result) {
            is YandexAuthResult.a_2 -> YPayAuthResult.Cancelled
            is YandexAuthResult.b_2 -> YPayAuthResult.Failure(result.a())
            is YandexAuthResult.c_2 -> YPayAuthResult.Success(
                mapAuthSuccess(result.a())
            )
        }
    }
}
