/*
 * Declares what a host must supply to the auth feature: a component registry and an auth facade.
 */
package com.yandex.pay.inapps.feature.auth.api

import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import app.features2.MapHolder

public interface AuthFeatureDependencies {
    public val componentRegistry: MapHolder
    public val authFacade: IAuthFacade
}
