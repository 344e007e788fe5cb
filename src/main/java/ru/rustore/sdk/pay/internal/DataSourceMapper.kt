/*
 * Pairs a DataSource with a DataMapper for injection as one value.
 */
package ru.rustore.sdk.pay.internal

internal class DataSourceMapper(
    val dataSource: DataSource,
    val mapper: DataMapper
)
