package com.privonor.android.mobile;

import android.content.Context;

/** The builder's arguments, with the whole config including its integration. */
final class BillingClientImplArgs extends BillingClientImplArgsBase<Config> {
    BillingClientImplArgs(Config config, Context context, ThreadPool threadPool, PurchasesUpdatedListener listener) {
        super(config, context, threadPool, listener);
    }

    /** The same arguments seen without the integration, which the factory hands on separately. */
    BillingClientImplArgsBase<ConfigWithoutIntegration> excludeIntegration() {
        return new BillingClientImplArgsBase<>(getConfig(), getContext(), getThreadPool(), getListener());
    }
}
