/*
 * Checks whether an app package is installed by asking PackageManager for its info. It picks the
 * flags overload that suits the device's API level. Any exception, including the one thrown for an
 * absent package, becomes a failed result.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import ru.rustore.sdk.pay.model.PackageName

internal class PackageInstalledChecker(context: Context) {
    private val packageManager: PackageManager = context.packageManager

    fun isPackageInstalled(
        packageName: PackageName,
    ): PackageCheckResult =
        runCatching {
            // TIRAMISU is API 33, where the Int-flags overload is deprecated in favour of
            // PackageInfoFlags; in both branches a flags value of 0 requests no extra data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    /* packageName = */ packageName.value,
                    /* flags = */ PackageManager.PackageInfoFlags.of(0),
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(
                    /* packageName = */ packageName.value,
                    /* flags = */ 0,
                )
            }
        }
            .map { packageInfo -> PackageCheckResult(success = packageInfo != null) }
            .getOrDefault(PackageCheckResult(success = false))
}
