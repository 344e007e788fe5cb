/*
 * Provides RemoteConfig at SessionScope, so every injection within one session gets the same
 * RemoteConfigImpl. It is built from the session state, the coroutine scopes, the SDK-scoped
 * provider and the fetch reporter.
 */
package com.yandex.pay.inapps.data.remoteconfig.di

import app.remoteconfig.RemoteConfigImpl
import app.remoteconfig.SessionState
import com.yandex.pay.inapps.core.di.scopes.SessionScope
import com.yandex.pay.inapps.core.remoteconfig.RemoteConfig
import com.yandex.pay.inapps.core.utils.coroutines.CoroutineScopes
import com.yandex.pay.inapps.data.remoteconfig.RemoteConfigProvider
import com.yandex.pay.inapps.data.remoteconfig.metrica.RemoteConfigReporter
import dagger.Module
import dagger.Provides

/**
 * The session's remote config: fetched once for the session's merchant when the session first
 * needs it.
 */
@Module
internal interface RemoteConfigModule {

    companion object {
        @Provides
        @SessionScope
        @JvmStatic
        fun provideRemoteConfig(
            sessionState: SessionState,
            scopes: CoroutineScopes,
            provider: RemoteConfigProvider,
            reporter: RemoteConfigReporter,
        ): RemoteConfig = RemoteConfigImpl(sessionState, scopes, provider, reporter)
    }
}
