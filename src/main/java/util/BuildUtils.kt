/*
 * Derives build checks from generated BuildConfig fields; build-type comparisons are exact,
 * case-sensitive string matches.
 */
package util

import nb.BuildConfig

internal fun isDebug() = BuildConfig.BUILD_TYPE== "debug"

internal fun isInternal() = BuildConfig.IS_INTERNAL

internal fun isRelease() = BuildConfig.BUILD_TYPE == "release"
