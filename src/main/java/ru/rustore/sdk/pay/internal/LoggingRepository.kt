/*
 * Pairs a repository with the logger used alongside it.
 */
package ru.rustore.sdk.pay.internal

internal class LoggingRepository(
    val repository: Repository,
    val logger: Logger
)
