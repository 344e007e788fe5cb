package com.yandex.pay.inapps.data.remoteconfig.di

import android.content.Context
import app.remoteconfig2.VarioqubRemoteConfigProvider
import com.yandex.pay.inapps.core.di.scopes.SdkScope
import com.yandex.pay.inapps.data.remoteconfig.RemoteConfigProvider
import dagger.Module
import dagger.Provides

/**
 * The remote-config client is set up once for the SDK; every session fetches through it.
 */
@Module
internal interface RemoteConfigSdkScopedModule {

    companion object {
        @Provides
        @SdkScope
        @JvmStatic
        fun provideRemoteConfigProvider(context: Context): RemoteConfigProvider = VarioqubRemoteConfigProvider(context)
    }
}
