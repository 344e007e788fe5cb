/*
 * Bundles a bank app's display name, logo link, package name and schema.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PackageName
import ru.rustore.sdk.pay.model.Url

data class BankApp(
    val name: BankAppName,
    val logoUrl: Url,
    val packageName: PackageName,
    val schema: BankAppSchema,
)
