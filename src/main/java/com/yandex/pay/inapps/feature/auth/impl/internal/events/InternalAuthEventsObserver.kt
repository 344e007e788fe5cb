/*
 * Read side of the internal event bus; AuthFeatureImpl receives it to obtain authorization
 * outcomes.
 */
package com.yandex.pay.inapps.feature.auth.impl.internal.events

import com.yandex.pay.inapps.feature.auth.api.model.AuthorizationFlowEvent
import kotlinx.coroutines.flow.Flow

/**
 * Поток событий авторизации
 */
public interface InternalAuthEventsObserver {
    public val events: Flow<AuthorizationFlowEvent>
}
