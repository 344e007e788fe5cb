/*
 * Immutable value holding a bank app's name, logo URL, package name and schema.
 */
package ru.rustore.sdk.pay.internal

internal data class BankAppDto(
    val name: String,
    val logoUrl: String,
    val packageName: String,
    val schema: String
)
