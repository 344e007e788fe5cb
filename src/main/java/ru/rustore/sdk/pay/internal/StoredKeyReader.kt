/*
 * Reads the public key stored under the key id in cached preferences and returns it paired with
 * that id, or null when nothing is stored under that id.
 */
package ru.rustore.sdk.pay.internal

internal class StoredKeyReader(
    val keyStorage: KeyStore,
    val keyId: String,
) : () -> KeyEntry? {
    override fun invoke(): KeyEntry? {
        val publicKey = keyStorage.publicKeyRepository.cachedPublicKeyDataSource
            .preferences.getString(keyId, null)
        return publicKey?.let { KeyEntry(keyId, it) }
    }
}
