/*
 * Groups the purchase type mapper with the logger whose tag is used for error reports.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseMapperHolder(
    val purchaseTypeMapper: PurchaseTypeMapper,
    val logger: Logger2,
)
