/*
 * Pairs a MappedDataSource with a DataMapper; it has no behavior of its own.
 */
package ru.rustore.sdk.pay.internal

class DataSourceMapper2(
    val dataSource: MappedDataSource,
    val mapper: DataMapper,
)
