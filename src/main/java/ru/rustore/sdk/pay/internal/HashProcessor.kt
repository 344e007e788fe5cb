/*
 * Constructed from a hash provider and a hash mapper.
 */
package ru.rustore.sdk.pay.internal

internal class HashProcessor(hashProvider: HashProvider, hashMapper: HashMapper)
