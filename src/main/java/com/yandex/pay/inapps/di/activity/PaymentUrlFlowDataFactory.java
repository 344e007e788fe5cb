/*
 * Supplies PaymentData.PaymentUrlFlowData for injection: get pulls a PaymentData from the provider
 * on each call and hands it to PaymentDataModule.PaymentUrlFlowDataProvider, whose result must be
 * non-null.
 */
package com.yandex.pay.inapps.di.activity;

import com.yandex.pay.inapps.base.api.bolt.PaymentData;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PaymentUrlFlowDataFactory implements Factory<PaymentData.PaymentUrlFlowData> {
  private final Provider<PaymentData> provider;

  public PaymentUrlFlowDataFactory(Provider<PaymentData> provider) {
    this.provider = provider;
  }

  @Override
  public PaymentData.PaymentUrlFlowData get() {
    return provideUrlFlowData(provider.get());
  }

  public static PaymentUrlFlowDataFactory create(Provider<PaymentData> provider) {
    return new PaymentUrlFlowDataFactory(provider);
  }

  public static PaymentData.PaymentUrlFlowData provideUrlFlowData(PaymentData paymentData) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so a null
    // result fails here instead of reaching the consumer.
    return Preconditions.checkNotNullFromProvides(
        PaymentDataModule.PaymentUrlFlowDataProvider.providePaymentUrlFlowData(paymentData));
  }
}
