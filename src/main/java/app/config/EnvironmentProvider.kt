package app.config

import analytics.PaymentKitAnalyticsEnvironment

/**
 * The analytics environment the SDK component's base graph is created with.
 */
internal object EnvironmentProvider {
    fun environment(): PaymentKitAnalyticsEnvironment = PaymentKitAnalyticsEnvironment.PRODUCTION
}
