/*
 * Takes a hash provider and hash mapper as constructor parameters, storing neither.
 */
package ru.rustore.sdk.pay.internal

internal class HashComponent(
    hashProvider: HashProvider,
    hashMapper: HashMapper
)
