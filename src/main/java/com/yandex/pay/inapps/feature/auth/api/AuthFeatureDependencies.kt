package com.yandex.pay.inapps.feature.auth.api

import com.yandex.pay.inapps.core.auth.repository.IAuthFacade
import features.ComponentRegistry

/**
 * Host-supplied dependencies; InitAuthDependencies extends this set for the feature
 * implementation.
 */
public interface AuthFeatureDependencies {
    public val componentRegistry: ComponentRegistry
    public val authFacade: IAuthFacade
}
