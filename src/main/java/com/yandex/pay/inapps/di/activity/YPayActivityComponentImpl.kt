/*
 * An activity-scoped Dagger subcomponent that merges the screen, feature, navigation and auth
 * modules into one graph, exposed through FeaturesComponent.
 */
package com.yandex.pay.inapps.di.activity

import com.yandex.pay.inapps.base.api.bolt.PaymentData

import com.yandex.pay.inapps.core.di.scopes.ActivityScope
import com.yandex.pay.inapps.di.activity.features.FeaturesModule
import dagger.BindsInstance
import dagger.Subcomponent

import app.di.providers.FeaturesComponent
import app.di.providers.NavigationModule
import app.features.FeatureFactoryModule
import com.yandex.pay.inapps.di.features.auth.AuthFeatureHostModule

@ActivityScope
@Subcomponent(modules = [ActivityScopeModule::class, PaymentDataModule::class, VariantPropertiesModule::class, FeaturesModule::class, NavigationModule::class, FeatureFactoryModule::class, AuthFeatureHostModule::class])
internal abstract class YPayActivityComponentImpl : FeaturesComponent() {
    @Subcomponent.Factory
    interface Factory {
        /**
         * Each call builds a fresh graph with new activity-scoped instances. The given PaymentData
         * and flag set become injectable bindings, and the PaymentData feeds the URL-flow cast.
         */
        fun create(
            @BindsInstance paymentData: PaymentData,
            @BindsInstance requiredFeatureFlags: Set<*>,
        ): YPayActivityComponentImpl
    }
}
