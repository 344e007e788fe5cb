package com.yandex.pay.inapps.di.activity

import com.yandex.pay.inapps.base.api.bolt.PaymentData

import dagger.Subcomponent

import app.di.providers.FeaturesComponent

internal abstract class YPayActivityComponentImpl : FeaturesComponent() {
    @Subcomponent.Factory
    interface Factory {
        /**
         * Each call builds a separate component from the given payment data and flags.
         */
        fun create(
            paymentData: PaymentData,
            requiredFeatureFlags: Set<*>,
        ): YPayActivityComponentImpl
    }
}
