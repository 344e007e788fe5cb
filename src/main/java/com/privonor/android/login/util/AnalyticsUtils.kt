package com.privonor.android.login.util

/**
 * Process-wide values sent with every login request as analytics parameters; changes affect
 * every later request.
 */
object AnalyticsUtils {
    @JvmStatic
    var sdk = "login"
    @JvmStatic
    var sdkVersion = "1.0.0"
    @JvmStatic
    var gameEngine = ""
    @JvmStatic
    var gameEngineVersion = ""
}
