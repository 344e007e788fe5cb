/*
 * Groups the purchase status mapper and purchase type mapper into one dependency.
 */
package ru.rustore.sdk.pay.internal

internal class PurchaseMappers(
    val purchaseStatusMapper: PurchaseStatusMapper,
    val purchaseTypeMapper: PurchaseTypeMapper,
)
