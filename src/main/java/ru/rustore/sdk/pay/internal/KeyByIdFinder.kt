/*
 * Finds the first key entry whose id equals the given id; if none matches, error throws
 * IllegalStateException.
 */
package ru.rustore.sdk.pay.internal

class KeyByIdFinder(
    private val id: String
) : (List<KeyEntry>) -> KeyEntry {
    override fun invoke(keys: List<KeyEntry>): KeyEntry = keys.firstOrNull { it.id == id }
        ?: error(message = "Invalid signature. Not found key by id:$id")
}
