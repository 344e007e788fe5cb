/*
 * Reads this app's version name from the package manager, returning an empty string when it is
 * null.
 */
package util

import android.content.Context

internal fun Context.getAppVersionName(): String {
    val packageInfo = this.packageManager.getPackageInfo(packageName, 0)
    val versionName = packageInfo.versionName
    return versionName.orEmpty()
}
