/*
 * Groups an analytics parameters factory and an analytics sender into one dependency holder.
 */
package ru.rustore.sdk.pay.internal

internal class AnalyticsDependencies4(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: AnalyticsSender,
)
