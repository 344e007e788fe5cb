/*
 * Wraps one payment data source in a read-only property so it can be passed along.
 */
package ru.rustore.sdk.pay.internal

class DataSourceHolder2(
    val dataSource: PaymentDataSource,
)
