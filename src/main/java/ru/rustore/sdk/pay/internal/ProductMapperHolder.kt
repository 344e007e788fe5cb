/*
 * Groups the product type mapper and subscription info mapper so both travel together.
 */
package ru.rustore.sdk.pay.internal

class ProductMapperHolder(
    val productTypeMapper: ProductTypeMapper,
    val subscriptionInfoMapper: SubscriptionInfoMapper
)
