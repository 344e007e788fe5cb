/*
 * Groups the analytics parameters factory with the analytics sender so both travel together.
 */
package ru.rustore.sdk.pay.internal

internal class GeneralAnalyticsHolder(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: AnalyticsSender
)
