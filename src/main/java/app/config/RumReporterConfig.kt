/*
 * Holds the settings for a RUM reporter. defaultConfig fills fixed values, leaves uid null and
 * picks PRODUCTION when isRelease() returns true, otherwise DEVELOPMENT.
 */
package app.config

import util.isRelease

data class RumReporterConfig(
    val path: String,
    val project: String,
    val page: String,
    val service: String,
    val rumId: String,
    val environment: Environment,
    val uid: String?,
) {

    companion object {
        /**
         * Because this is a data class, callers can set a uid later through copy().
         */
        fun defaultConfig(): RumReporterConfig = RumReporterConfig(
            path = "690.32",
            project = "pay",
            page = "payment",
            service = "android",
            rumId = "ru.pay",
            environment = if (isRelease()) Environment.PRODUCTION else Environment.DEVELOPMENT,
            uid = null
        )
    }
}
