/*
 * Holds a general analytics parameters factory and an analytics sender together for reporting
 * events.
 */
package ru.rustore.sdk.pay.internal

internal class AnalyticsEventReporter(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: AnalyticsSender,
)
