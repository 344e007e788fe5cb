package app.auth

import com.yandex.authsdk.YandexAuthToken
import oauth.OAuthToken

/**
 * The login SDK's token as the payment code holds it.
 */
internal fun mapAuthSuccess(token: YandexAuthToken): OAuthToken =
    OAuthToken(AuthTokenUtils.getTokenValue(token))
