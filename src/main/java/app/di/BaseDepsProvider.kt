/*
 * Lazily builds a single Dagger BaseComponent and hands it out as BaseDeps. Once the component
 * exists, later calls ignore their context and analytics arguments.
 */
package app.di

import android.content.Context
import analytics.PaymentKitAnalyticsEnvironment
import com.yandex.pay.inapps.base.di.BaseComponent
import com.yandex.pay.inapps.base.di.BaseDeps
import com.yandex.pay.inapps.base.di.DaggerBaseComponent

internal object BaseDepsProvider {

    /**
     * Volatile makes the unlocked read in getComponent see a fully published reference.
     */
    @Volatile
    private var component: BaseComponent? = null

    fun getDeps(context: Context, analyticsEnvironment: PaymentKitAnalyticsEnvironment): BaseDeps {
        return getComponent(context, analyticsEnvironment)
    }

    private fun getComponent(context: Context, analyticsEnvironment: PaymentKitAnalyticsEnvironment): BaseComponent {
        return component ?: synchronized(this) {
            component ?: createComponent(context, analyticsEnvironment).also { component = it }
        }
    }

    private fun createComponent(context: Context, analyticsEnvironment: PaymentKitAnalyticsEnvironment): BaseComponent {
        val factory = DaggerBaseComponent.factory()
        // Passing the application context keeps this process-wide singleton from holding an
        // Activity.
        return factory.create(context.applicationContext, analyticsEnvironment)
    }
}
