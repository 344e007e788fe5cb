/*
 * Builds the app-scoped Dagger graph from BaseComponentsModule, taking the context and analytics
 * environment as bound instances, and exposes the graph through BaseDeps.
 */
package com.yandex.pay.inapps.base.di

import analytics.PaymentKitAnalyticsEnvironment
import android.content.Context
import com.yandex.pay.inapps.core.di.scopes.AppScope
import dagger.BindsInstance
import dagger.Component

/**
 * Main component of application.
 */
@AppScope
@Component(modules = [BaseComponentsModule::class])
internal interface BaseComponent : BaseDeps {

    /**
     * Both arguments become injectable under their own types anywhere in the graph.
     */
    @Component.Factory
    interface Factory {
        /**
         * Builds [BaseComponent]
         */
        fun create(
            @BindsInstance context: Context,
            @BindsInstance analyticsEnvironment: PaymentKitAnalyticsEnvironment,
        ): BaseComponent
    }
    
}
