/*
 * Bundles NetworkComponents as dataSource with a ResponseMapper; it only stores the two
 * references.
 */
package ru.rustore.sdk.pay.internal

internal class DataMapperRepository(
    val dataSource: NetworkComponents,
    val mapper: ResponseMapper
)
