/*
 * Authorization is either Unauthorized or Authorized, which holds an OAuthToken.
 */
package com.yandex.pay.inapps.core.auth.model

import oauth.OAuthToken

// Состояние авторизации
sealed interface AuthorizationState {
    object Unauthorized : AuthorizationState
    data class Authorized(val token: OAuthToken) : AuthorizationState
}
