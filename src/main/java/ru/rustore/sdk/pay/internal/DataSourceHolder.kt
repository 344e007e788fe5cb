package ru.rustore.sdk.pay.internal

/**
 * **Purpose:** Holder for package installed checker.
 *
 * @param dataSource Held [PackageInstalledChecker].
 */
internal class DataSourceHolder(
    val dataSource: PackageInstalledChecker
)
