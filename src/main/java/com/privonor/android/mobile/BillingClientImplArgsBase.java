/*
 * Bundles a config, context, thread pool and purchases listener in final fields. The type
 * parameter lets BillingClientImplArgs carry the full Config while the same values can also be
 * offered as ConfigWithoutIntegration.
 */
package com.privonor.android.mobile;

import android.content.Context;

/** What every billing client implementation is built from. */
class BillingClientImplArgsBase<C extends ConfigWithoutIntegration> {
    private final C config;
    private final Context context;
    private final ThreadPool threadPool;
    private final PurchasesUpdatedListener listener;

    BillingClientImplArgsBase(C config, Context context, ThreadPool threadPool, PurchasesUpdatedListener listener) {
        this.config = config;
        this.context = context;
        this.threadPool = threadPool;
        this.listener = listener;
    }

    C getConfig() {
        return config;
    }

    Context getContext() {
        return context;
    }

    ThreadPool getThreadPool() {
        return threadPool;
    }

    PurchasesUpdatedListener getListener() {
        return listener;
    }
}
