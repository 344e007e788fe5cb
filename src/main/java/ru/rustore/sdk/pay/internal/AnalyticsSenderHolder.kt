/*
 * Pairs an analytics parameters factory with a PurchaseViewModel used as analytics sender.
 */
package ru.rustore.sdk.pay.internal

internal class AnalyticsSenderHolder(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: PurchaseViewModel
)
