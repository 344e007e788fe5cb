package com.yandex.pay.inapps.feature.auth.impl.internal.di

import android.content.Context
import com.yandex.authsdk.YandexAuthOptions
import com.yandex.authsdk.YandexAuthSdk
import dagger.Module
import dagger.Provides

@Module
public interface AuthFeatureModule {

    @Module
    public companion object AuthSdkProvider {
        /**
         * Unscoped provider, so every injection point gets a freshly created SDK instance.
         */
        @Provides
        public fun provideAuthSdk(context: Context): YandexAuthSdk {
            return YandexAuthSdk.create(
                YandexAuthOptions(context),
            )
        }
    }
}
