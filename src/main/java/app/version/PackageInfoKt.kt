/*
 * Returns the version code as a Long: longVersionCode on Android P and later, widened versionCode
 * before that.
 */
package app.version

import android.content.pm.PackageInfo
import android.os.Build

val PackageInfo.longVersionCodeCompat: Long
    get() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            longVersionCode
        } else {
            @Suppress("DEPRECATION")
            versionCode.toLong()
        }
