/*
 * Captures eleven launch arguments at construction and, each time accept receives a value,
 * forwards them with that value, cast to Either, to the static
 * BillingClientImplPrivonor.runLaunchBillingFlow. The object works as a closure: every field is
 * final and public, so repeated accept calls pass the same captured arguments and differ only in
 * the incoming value. An input that is not an Either makes the cast throw ClassCastException
 * before the static method runs, and accept returns nothing of its own.
 */
package com.privonor.android.mobile;

import android.app.Activity;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public final class BillingFlowConsumer implements Consumer {
    public BillingFlowConsumer(BillingClientImplPrivonor client, CompletableFuture future, Activity activity, boolean isFirstAttempt, BillingFlowTokenParams billingFlowTokenParams, ConfigWithoutIntegration.Payments payments, ConfigWithoutIntegration.Payments.EventListeners eventListeners, Consumer consumer, String userId, ConfigWithoutIntegration.Common common, AsyncRetryScheduler.Canceller canceller) {
        this.client = client;
        this.future = future;
        this.activity = activity;
        this.isFirstAttempt = isFirstAttempt;
        this.flowParams = billingFlowTokenParams;
        this.payments = payments;
        this.eventListeners = eventListeners;
        this.callback = consumer;
        this.userId = userId;
        this.common = common;
        this.canceller = canceller;
    }

    @Override
    public final void accept(Object obj) {
        // Argument order here must match runLaunchBillingFlow's parameter list; the value given to
        // accept goes last.
        BillingClientImplPrivonor.runLaunchBillingFlow(this.client, this.future, this.activity, this.isFirstAttempt, this.flowParams, this.payments, this.eventListeners, this.callback, this.userId, this.common, this.canceller, (Either) obj);
    }

    public final BillingClientImplPrivonor client;
    public final CompletableFuture future;
    public final Activity activity;
    public final boolean isFirstAttempt;
    public final BillingFlowTokenParams flowParams;
    public final ConfigWithoutIntegration.Payments payments;
    public final ConfigWithoutIntegration.Payments.EventListeners eventListeners;
    public final Consumer callback;
    public final String userId;
    public final ConfigWithoutIntegration.Common common;
    public final AsyncRetryScheduler.Canceller canceller;
}
