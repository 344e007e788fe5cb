package com.yandex.pay.inapps.di.sdk

import com.yandex.pay.inapps.base.di.BaseDeps
import com.yandex.pay.inapps.core.di.scopes.SdkScope
import com.yandex.pay.inapps.feature.webview.api.WebViewFacadeProvider
import payment.session.PaymentSessionControllerImpl
import com.yandex.pay.inapps.di.modules.SdkModule
import dagger.BindsInstance
import dagger.Component

/**
 * @suppress
 */
@SdkScope
@Component(dependencies = [BaseDeps::class], modules = [SdkModule::class])
internal interface SdkComponent {

    /**
     * Dagger builds this from the graph that Factory.create sets up, so it needs no other wiring
     * from callers.
     */
    val sdkApi: PaymentSessionControllerImpl

    /**
     * @suppress
     * Factory which is used for [SdkComponent] creation.
     */
    @Component.Factory
    interface Factory {

        /**
         * Method which is used for [SdkComponent] creation.
         * @param baseDeps - set of base SDK dependencies [BaseDeps]
         * @param webViewFacadeProvider - provider to create webview with Yandex Pay URL [WebViewFacadeProvider]
         * @return SDK component implementation.
         */
        fun create(baseDeps: BaseDeps, @BindsInstance webViewFacadeProvider: WebViewFacadeProvider): SdkComponent
    }
}
