/*
 * Captures nine billing-flow arguments at construction and, in apply, passes them plus the input
 * cast to AuthPayload to the static BillingClientImplPrivonor.runBillingFlowAfterAuth, returning
 * its result unchanged. All fields are final and public, so each apply call reuses the same
 * captured arguments. An input that is not an AuthPayload throws ClassCastException.
 */
package com.privonor.android.mobile;

import android.app.Activity;

import java.util.List;
import java.util.function.Function;

public final class BillingFlowFunction implements Function {
    public BillingFlowFunction(BillingClientImplPrivonor client, Activity activity, ConfigWithoutIntegration.Payments payments, List list, BillingFlowParams params, ConfigWithoutIntegration.Common common, String userId, StartStopWatch startStopWatch, AsyncRetryScheduler.Canceller canceller) {
        this.client = client;
        this.activity = activity;
        this.payments = payments;
        this.items = list;
        this.flowParams = params;
        this.common = common;
        this.userId = userId;
        this.watch = startStopWatch;
        this.canceller = canceller;
    }

    @Override
    public final Object apply(Object obj) {
        return BillingClientImplPrivonor.runBillingFlowAfterAuth(this.client, this.activity, this.payments, this.items, this.flowParams, this.common, this.userId, this.watch, this.canceller, (AuthPayload) obj);
    }

    public final BillingClientImplPrivonor client;
    public final Activity activity;
    public final ConfigWithoutIntegration.Payments payments;
    public final List items;
    public final BillingFlowParams flowParams;
    public final ConfigWithoutIntegration.Common common;
    public final String userId;
    public final StartStopWatch watch;
    public final AsyncRetryScheduler.Canceller canceller;
}
