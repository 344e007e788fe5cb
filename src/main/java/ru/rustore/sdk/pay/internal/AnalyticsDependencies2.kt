/*
 * Bundles the analytics parameter factory with the sender that transmits events.
 */
package ru.rustore.sdk.pay.internal

internal class AnalyticsDependencies2(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: AnalyticsSender
)
