/*
 * Pairs a Repository with a Logger2 for components that need both.
 */
package ru.rustore.sdk.pay.internal

internal class RepositoryLogger(
    val repository: Repository,
    val logger: Logger2,
)
