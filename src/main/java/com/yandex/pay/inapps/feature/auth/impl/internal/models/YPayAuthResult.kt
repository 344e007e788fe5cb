/*
 * Internal result of an auth attempt: a token on success, the error on failure, or cancellation.
 */
package com.yandex.pay.inapps.feature.auth.impl.internal.models

import oauth.OAuthToken

internal sealed interface YPayAuthResult {
    data class Success(val token: OAuthToken) : YPayAuthResult
    data class Failure(val error: Throwable) : YPayAuthResult
    object Cancelled : YPayAuthResult
}
