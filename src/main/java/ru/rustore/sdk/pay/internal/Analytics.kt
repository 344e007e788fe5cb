package ru.rustore.sdk.pay.internal

import android.content.Context
import android.os.Build

/** The parameters every analytics event carries: app, SDK and device. */
internal class GeneralAnalyticsParametersFactory(private val context: Context) {
    fun appParameters(): Map<String, String> = mapOf("app_package" to context.packageName)

    fun sdkParameters(): Map<String, String> = mapOf("sdk_type" to "pay")

    fun deviceParameters(): Map<String, String> =
        mapOf("device_model" to (Build.MODEL ?: ""), "os_version" to Build.VERSION.SDK_INT.toString())

    fun create(): Map<String, String> = appParameters() + sdkParameters() + deviceParameters()
}

/** Sends analytics events; with no analytics service here, each event is a log line. */
internal class AnalyticsSender(private val logger: Logger) {
    fun send(eventName: String, parameters: Map<String, String>) {
        logger.info("event $eventName $parameters")
    }
}
