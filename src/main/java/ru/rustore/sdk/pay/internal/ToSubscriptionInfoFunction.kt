/*
 * Maps a purchase to subscription info holding its subscription, free trial and grace periods; a
 * null purchase gives all three as null.
 */
package ru.rustore.sdk.pay.internal

object ToSubscriptionInfoFunction : (ProductPurchase?) -> ProductUiModel.Subscription.Info {

    override fun invoke(
        p1: ProductPurchase?,
    ): ProductUiModel.Subscription.Info = ProductUiModel.Subscription.Info(
        p1?.subscriptionPeriod,
        p1?.freeTrialPeriod,
        p1?.gracePeriod,
    )
}
