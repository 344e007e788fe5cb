/*
 * Groups network and cached public key sources with a DTO mapper.
 */
package ru.rustore.sdk.pay.internal

internal class PublicKeyRepository(
    val networkPublicKeyDataSource: NetworkPublicKeyDataSource,
    val cachedPublicKeyDataSource: CachedPublicKeyDataSource,
    val mapper: KeyDtoMapper
)
