/*
 * Carries a purchase id as a plain string in transfer data.
 */
package ru.rustore.sdk.pay.internal

internal data class PurchaseIdDto(val id: String)
