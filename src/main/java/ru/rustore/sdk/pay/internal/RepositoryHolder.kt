/*
 * Wraps a single DataSourceMapper as repository and only stores the reference.
 */
package ru.rustore.sdk.pay.internal

internal class RepositoryHolder(
    val repository: DataSourceMapper
)
