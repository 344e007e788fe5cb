/*
 * Groups the analytics parameters factory and the analytics sender into one read-only holder.
 */
package ru.rustore.sdk.pay.internal

internal class AnalyticsDependencies3(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: AnalyticsSender
)
