/*
 * Maps a bank app to the string value of its package name.
 */
package ru.rustore.sdk.pay.internal

private val AppValueSelector: (BankApp) -> String = { it.packageName.value }
