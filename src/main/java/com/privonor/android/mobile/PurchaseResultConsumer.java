/*
 * Stores every argument of one billing-flow request in final fields so that a result arriving
 * later can be forwarded to BillingClientImplPrivonor.dispatchBillingFlowProduct together with
 * that context. Whoever produces the result calls accept, which passes the stored values in
 * constructor order followed by the result.
 */
package com.privonor.android.mobile;

import android.app.Activity;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Holds the arguments of one billing flow so dispatchBillingFlowProduct can resume with them once a
 * result object arrives.
 */
public final class PurchaseResultConsumer implements Consumer {
    public final BillingClientImplPrivonor client;
    public final CompletableFuture future;
    public final ConfigWithoutIntegration.Payments.EventListeners listeners;
    public final String purchaseId;
    public final Consumer callback;
    public final Activity activity;
    public final boolean flag;
    public final ConfigWithoutIntegration.Payments payments;
    public final ConfigWithoutIntegration.Common common;
    public final AsyncRetryScheduler.Canceller canceller;
    public final ProductDetails productDetails;

    /**
     * Copies each reference as given with no null checks, so the context is fixed for the life of
     * the instance and repeated accept calls reuse it.
     */
    public PurchaseResultConsumer(
        BillingClientImplPrivonor instance,
        CompletableFuture future, 
        ConfigWithoutIntegration.Payments.EventListeners listeners, 
        String purchaseId, 
        Consumer callback,
        Activity activity, 
        boolean flag,
        ConfigWithoutIntegration.Payments payments,
        ConfigWithoutIntegration.Common common,
        AsyncRetryScheduler.Canceller canceller, 
        ProductDetails productDetails) {
        
        this.client = instance;
        this.future = future;
        this.listeners = listeners;
        this.purchaseId = purchaseId;
        this.callback = callback;
        this.activity = activity;
        this.flag = flag;
        this.payments = payments;
        this.common = common;
        this.canceller = canceller;
        this.productDetails = productDetails;
    }

    /**
     * The raw Consumer type makes the parameter Object; the cast throws ClassCastException for
     * anything that is not an Either, while null passes through.
     */
    @Override
    public final void accept(Object obj) {
        // The client is passed as an explicit first argument to the static method, and the
        // remaining values must stay in the same order as that method's parameters.
        BillingClientImplPrivonor.dispatchBillingFlowProduct(
            this.client, 
            this.future, 
            this.listeners, 
            this.purchaseId, 
            this.callback, 
            this.activity, 
            this.flag, 
            this.payments, 
            this.common, 
            this.canceller, 
            this.productDetails, 
            (Either) obj
        );
    }
}
