package com.yandex.pay.inapps.di.modules

import com.yandex.pay.inapps.core.di.scopes.SdkScope
import com.yandex.pay.inapps.di.session.SessionComponent
import com.yandex.pay.inapps.data.remoteconfig.di.RemoteConfigSdkScopedModule
import dagger.Module
import dagger.Provides
import gc.ConfigConverter
import payment.session.PaymentSessionControllerImpl

/**
 * @suppress
 * Dagger module for base SDK dependencies providers.
 */
@Module(includes = [RemoteConfigSdkScopedModule::class], subcomponents = [SessionComponent::class])
internal interface SdkModule {

    companion object {
        /**
         * One session registry for the SDK component; each session it opens is a child graph.
         */
        @Provides
        @SdkScope
        @JvmStatic
        fun provideSessionController(sessionComponentFactory: SessionComponent.Factory): PaymentSessionControllerImpl =
            PaymentSessionControllerImpl(sessionComponentFactory, ConfigConverter())
    }
}
