/*
 * Turns fetched key DTOs into KeyEntry values, writes each one to the public key preferences and
 * returns the list.
 */
package ru.rustore.sdk.pay.internal

internal class KeysDtoSaver(
    private val storage: PublicKeyRepository
) : (List<KeyDto>) -> List<KeyEntry> {
    override fun invoke(keysDto: List<KeyDto>): List<KeyEntry> {
        val keysEntry = keysDto.map { dto ->
            check(!dto.name.isBlank())
            KeyEntry(dto.name, dto.value)
        }
        keysEntry.forEach { entry ->
            val editor = storage.cachedPublicKeyDataSource.preferences.edit()
            editor.putString(entry.name, entry.value)
            editor.commit()
        }
        return keysEntry
    }
}
