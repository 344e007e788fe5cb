/*
 * Bundles an analytics parameters factory with a PurchaseViewModel acting as analytics sender.
 */
package ru.rustore.sdk.pay.internal

internal class AnalyticsDependencies(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: PurchaseViewModel
)
