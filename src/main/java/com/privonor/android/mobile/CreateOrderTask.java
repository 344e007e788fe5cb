/*
 * Packs the fifteen arguments of one order creation into a Runnable so an executor can run it
 * later. run hands every field, unchanged and in the same order, to
 * BillingClientImplPrivonor.createOrderFromDetails and returns nothing itself.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Creates the order of one billing flow on the pool: the arguments of
 * {@code BillingClientImplPrivonor.createOrderFromDetails}, held until the task runs.
 */
final class CreateOrderTask implements Runnable {
    private final ProductDetails productDetails;
    private final Context context;
    private final ConfigWithoutIntegration.Payments payments;
    private final String taskName;
    private final ConfigWithoutIntegration.Common common;
    private final BillingFlowParams billingFlowParams;
    /**
     * A payments config section, not an Android Activity; the Android context is the separate
     * context field.
     */
    private final ConfigWithoutIntegration.Payments.Activity activity;
    /**
     * Boxed, so it may be null; it is passed on as is.
     */
    private final Integer quantity;
    private final PrivonorStoreManager storeManager;
    private final ThreadPool threadPool;
    private final Function<Throwable, Error> toError;
    /**
     * The creator's own future object, not a copy, so whatever createOrderFromDetails does with it
     * is visible to whoever built the task.
     */
    private final CompletableFuture<Either<BillingResult, OrderInfo>> future;
    private final Consumer<StartStopWatch> watch;
    private final StartStopWatch selfWatch;
    private final Consumer<Throwable> onFailure;

    /**
     * Arguments are stored without checks; null handling is left to createOrderFromDetails.
     */
    CreateOrderTask(
        ProductDetails productDetails,
        Context context,
        ConfigWithoutIntegration.Payments payments,
        String taskName,
        ConfigWithoutIntegration.Common common,
        BillingFlowParams billingFlowParams,
        ConfigWithoutIntegration.Payments.Activity activity,
        Integer quantity,
        PrivonorStoreManager storeManager,
        ThreadPool threadPool,
        Function<Throwable, Error> toError,
        CompletableFuture<Either<BillingResult, OrderInfo>> future,
        Consumer<StartStopWatch> watch,
        StartStopWatch selfWatch,
        Consumer<Throwable> onFailure
    ) {
        this.productDetails = productDetails;
        this.context = context;
        this.payments = payments;
        this.taskName = taskName;
        this.common = common;
        this.billingFlowParams = billingFlowParams;
        this.activity = activity;
        this.quantity = quantity;
        this.storeManager = storeManager;
        this.threadPool = threadPool;
        this.toError = toError;
        this.future = future;
        this.watch = watch;
        this.selfWatch = selfWatch;
        this.onFailure = onFailure;
    }

    /**
     * Runs on whichever thread executes the task; because every field is final and set in the
     * constructor, that thread sees them fully initialised.
     */
    @Override
    public void run() {
        BillingClientImplPrivonor.createOrderFromDetails(
            productDetails,
            context,
            payments,
            taskName,
            common,
            billingFlowParams,
            activity,
            quantity,
            storeManager,
            threadPool,
            toError,
            future,
            watch,
            selfWatch,
            onFailure
        );
    }
}
