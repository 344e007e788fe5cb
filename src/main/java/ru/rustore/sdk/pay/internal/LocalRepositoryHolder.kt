/*
 * Wraps one local repository in a read-only property so it can be passed along.
 */
package ru.rustore.sdk.pay.internal

class LocalRepositoryHolder(
    val repository: LocalRepository,
)
