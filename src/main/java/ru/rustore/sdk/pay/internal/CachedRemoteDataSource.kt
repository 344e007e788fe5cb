/*
 * Bundles a CachedDataSource2, a RemoteDataSource and a DataMapper so they are passed as one
 * dependency.
 */
package ru.rustore.sdk.pay.internal

internal class CachedRemoteDataSource(
    val cachedDataSource: CachedDataSource2,
    val remoteDataSource: RemoteDataSource,
    val mapper: DataMapper,
)
