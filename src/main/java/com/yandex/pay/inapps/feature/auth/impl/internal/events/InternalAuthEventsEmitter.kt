package com.yandex.pay.inapps.feature.auth.impl.internal.events

/**
 * Внутренний интерфейс для обратной связи с auth feature. Чтобы получить внешние события от
 * авторизации используйте Flow<AuthorizationFlowEvent> из AuthFeature.
 */
public interface InternalAuthEventsEmitter {
    /**
     * Takes a plain String, while AuthorizationFlowEvent.Succeeded carries an OAuthToken.
     */
    public fun emitToken(token: String)
    public fun onAuthCancelled()
}
