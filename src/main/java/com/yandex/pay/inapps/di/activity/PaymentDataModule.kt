/*
 * Narrows the activity's PaymentData to its URL-flow subtype for injection.
 */
package com.yandex.pay.inapps.di.activity

import com.yandex.pay.inapps.base.api.bolt.PaymentData

import dagger.Module
import dagger.Provides

@Module
internal interface PaymentDataModule {
    companion object PaymentUrlFlowDataProvider {
        @Provides
        fun providePaymentUrlFlowData(paymentData: PaymentData): PaymentData.PaymentUrlFlowData {
            // The cast runs again on each injection and throws ClassCastException when the
            // PaymentData is any other subtype.
            return paymentData as PaymentData.PaymentUrlFlowData
        }
    }
}
