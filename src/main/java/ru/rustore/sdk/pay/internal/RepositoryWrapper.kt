/*
 * Holds one auth repository reference and adds no behavior.
 */
package ru.rustore.sdk.pay.internal

internal class RepositoryWrapper(
    val repository: AuthRepository,
)
