/*
 * Declares the asynchronous contract a purchase backend implements: querying owned purchases,
 * consuming a purchase token, and finishing a billing flow from a payments result. Each operation
 * returns a future whose Left carries a BillingResult. completeBillingFlow takes two caller
 * callbacks, one to look up bundle contents by item id and one to turn the order, coin total and
 * optional bundle details into the final purchases or a billing error.
 */
package com.privonor.android.mobile;

import com.privonor.android.payments.XPayments;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

abstract class PrivonorPurchaseManager {

    static final class QueryResult {
        private final List<Purchase> purchases;

        QueryResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        List<Purchase> getPurchases() {
            return purchases;
        }
    }

    interface IBundleContentResolver {
        CompletableFuture<Maybe<ProductDetails.BundleDetails>> resolveBundleContentsAsync(
                NonEmptyString itemId
        );
    }

    interface ICreateBillingFlowResultCallback {
        Either<BillingResult, List<Purchase>> onCreateBillingFlowResult(
                OrderInfo orderInfo,
                long totalAmountCoins,
                Maybe<ProductDetails.BundleDetails> maybeBundleDetails
        );
    }

    public abstract CompletableFuture<Either<BillingResult, QueryResult>> query(
            AuthToken jwt,
            QueryPurchasesParams queryParams,
            AsyncRetryScheduler.RetryPolicy retryPolicy,
            ThreadPool threadPool,
            Consumer<StartStopWatch> startStopWatchConsumer
    );

    public abstract CompletableFuture<Either<BillingResult, DecodedPurchaseToken>> consume(
            AuthToken jwt,
            ConsumeParams consumeParams,
            DecodedPurchaseToken maybeDecodedPurchaseToken,
            AsyncRetryScheduler.RetryPolicy retryPolicy,
            ThreadPool threadPool,
            Consumer<StartStopWatch> startStopWatchConsumer
    );

    /**
     * The outer Optional lets an implementation report no result at all, apart from either a list
     * of purchases or a billing error.
     */
    public abstract CompletableFuture<Optional<Either<BillingResult, List<Purchase>>>> completeBillingFlow(
            XPayments.Result paymentsResult,
            OrderInfo orderInfo,
            IBundleContentResolver bundleContentResolver,
            ICreateBillingFlowResultCallback createBillingFlowResultCallback,
            ThreadPool threadPool
    );
}
