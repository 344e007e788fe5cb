/*
 * Mutable global SDK and engine labels, exposed statically for Java callers.
 */
package com.privonor.android.payments.util

object AnalyticsUtils {
    @JvmStatic
    var sdk = "payments"
    @JvmStatic
    var sdkVersion = "1.4.21"
    @JvmStatic
    var gameEngine = ""
    @JvmStatic
    var gameEngineVersion = ""
}
