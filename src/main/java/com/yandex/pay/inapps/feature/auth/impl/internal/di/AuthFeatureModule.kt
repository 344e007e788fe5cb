/*
 * Supplies the auth SDK, the event bus with its emitter and observer views, the public
 * AuthFeature, and the contract that launches sign-in.
 */
package com.yandex.pay.inapps.feature.auth.impl.internal.di

import android.content.Context
import app.auth.YandexAuthContract
import auth.events.InternalAuthEventsBus
import auth2.AuthFeatureImpl
import com.yandex.authsdk.YandexAuthOptions
import com.yandex.authsdk.YandexAuthSdk
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.feature.auth.api.AuthFeature
import com.yandex.pay.inapps.feature.auth.impl.internal.events.InternalAuthEventsEmitter
import com.yandex.pay.inapps.feature.auth.impl.internal.events.InternalAuthEventsObserver
import dagger.Module
import dagger.Provides
import javax.inject.Provider

@Module
internal interface AuthFeatureModule {

    /**
     * The providers live in the companion object because the module itself is an interface.
     */
    @Module
    public companion object AuthSdkProvider {
        @Provides
        public fun provideAuthSdk(context: Context): YandexAuthSdk {
            return YandexAuthSdk.create(
                YandexAuthOptions(context),
            )
        }

        /**
         * One events bus per component: the view model emits into it, the feature reads from it.
         */
        @Provides
        @AuthFeatureScope
        fun provideEvents(): InternalAuthEventsBus = InternalAuthEventsBus()

        /**
         * Both interfaces resolve to the same scoped bus, which links emissions to the feature's
         * flow; a separate bus here would leave the feature's flow without events.
         */
        @Provides
        fun provideEventsEmitter(bus: InternalAuthEventsBus): InternalAuthEventsEmitter = bus

        @Provides
        fun provideEventsObserver(bus: InternalAuthEventsBus): InternalAuthEventsObserver = bus

        /**
         * Scoped, so every AuthFeature request within one component returns the same instance,
         * bound to the shared bus.
         */
        @Provides
        @AuthFeatureScope
        fun provideAuthFeature(
            router: FullscreenRouter,
            observer: InternalAuthEventsObserver,
        ): AuthFeature = AuthFeatureImpl(router, observer)

        /**
         * Passes a Provider rather than an instance, so SDK creation happens when the contract
         * calls get().
         */
        @Provides
        fun provideAuthContract(authSdk: Provider<YandexAuthSdk>): YandexAuthContract =
            YandexAuthContract(authSdk)
    }
}
