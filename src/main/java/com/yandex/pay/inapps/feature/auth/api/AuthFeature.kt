/*
 * Exposes the auth feature's public contract: a flow reporting how the authorization flow ended.
 */
package com.yandex.pay.inapps.feature.auth.api

import com.yandex.pay.inapps.core.di.feature.Feature
import com.yandex.pay.inapps.feature.auth.api.model.AuthorizationFlowEvent
import kotlinx.coroutines.flow.Flow

public interface AuthFeature : Feature {

    public val events: Flow<AuthorizationFlowEvent>
}
