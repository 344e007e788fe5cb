/*
 * Models the outcomes the auth feature publishes: success carrying an OAuth token, or
 * cancellation.
 */
package com.yandex.pay.inapps.feature.auth.api.model

import oauth.OAuthToken

public sealed interface AuthorizationFlowEvent {
    public data class Succeeded(val authToken: OAuthToken) : AuthorizationFlowEvent
    public object Cancelled : AuthorizationFlowEvent
}
