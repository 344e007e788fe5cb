/*
 * Tells Dagger how to build the NFC controller, the feature object and a router provider. The
 * controller and the feature are scoped, so each component holds a single instance of both. The
 * router provider is unscoped, so Dagger builds a new one on every injection.
 */
package com.yandex.pay.inapps.feature.nfc.impl.internal.di

import android.content.Context
import app.navigation2.RouterProvider
import app.nfc.NfcFeatureImpl
import com.yandex.pay.inapps.core.navigation.Router
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetRouter
import com.yandex.pay.inapps.core.navigation.fullscreen.FullscreenRouter
import com.yandex.pay.inapps.feature.nfc.api.NfcFeature
import dagger.Module
import dagger.Provides
import javax.inject.Provider
import nfc.NfcController
import nfc.usecase.IsNfcSupportedUseCase

@Module
internal interface NfcFeatureModule {
    companion object NfcFeatureProviders {
        /**
         * The feature and the scan screen share one controller per component.
         */
        @Provides
        @NfcFeatureScope
        fun provideNfcController(context: Context): NfcController = NfcController(context)

        /**
         * The feature receives the same scoped controller that the scanner view model gets.
         */
        @Provides
        @NfcFeatureScope
        fun provideNfcFeature(
            isNfcSupportedUseCase: IsNfcSupportedUseCase,
            nfcController: NfcController,
        ): NfcFeature = NfcFeatureImpl(isNfcSupportedUseCase, nfcController)

        /**
         * Each router is wrapped in a Provider lambda, so no router is fetched until
         * RouterProvider calls get on it.
         */
        @Provides
        fun provideRouterProvider(
            bottomSheetRouter: Provider<BottomSheetRouter>,
            fullscreenRouter: Provider<FullscreenRouter>,
        ): RouterProvider = RouterProvider(
            Provider<Router> { bottomSheetRouter.get() },
            Provider<Router> { fullscreenRouter.get() },
        )
    }
}
