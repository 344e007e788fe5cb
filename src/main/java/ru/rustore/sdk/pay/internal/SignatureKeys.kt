package ru.rustore.sdk.pay.internal

import android.content.SharedPreferences
import org.json.JSONObject
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.subscribeOn

/** A public key as the server lists it: its id (name) and its PEM text. */
internal data class KeyDto(val name: String, val value: String)

/** A public key as kept on the device, by id. */
data class KeyEntry(val name: String, val value: String) {
    val id: String get() = name
}

/** A key ready for parsing: [pem] is an RSA X.509 public key in PEM form. */
internal data class SignatureKey(val keyId: String, val pem: String)

/** Gives back the entry it was made with. */
internal class KeyEntrySingle(private val entry: KeyEntry) : () -> KeyEntry {
    override fun invoke(): KeyEntry = entry
}

/** Keys kept in SharedPreferences, one string per key id. */
internal class CachedPublicKeyDataSource(val preferences: SharedPreferences)

/** Reads the list `{"keys":[{"name":..,"value":..}]}`. */
internal class KeyDtoMapper {
    fun map(json: String): List<KeyDto> {
        val array = JSONObject(json).getJSONArray("keys")
        return List(array.length()) { index ->
            val key = array.getJSONObject(index)
            KeyDto(key.getString("name"), key.getString("value"))
        }
    }
}

/** Loads the server's public keys; the key list itself is not signed. */
internal class NetworkPublicKeyDataSource(
    private val httpClient: HttpClient,
    private val hostProvider: AnonymousSessionHostProvider,
    private val mapper: KeyDtoMapper,
) {
    fun loadKeys(): Single<List<KeyDto>> =
        Single.from { httpClient.execute(hostProvider.provideHost(), Request.Get(KEYS_PATH), emptyMap()) }
            .subscribeOn(Dispatchers.io)
            .map { result -> mapper.map(result.responseBody) }

    private companion object {
        const val KEYS_PATH = "api/v1/public-keys"
    }
}

/** Where unknown key ids are looked up: the server's list, saved on the way. */
internal class KeysCache(val keysSource: NetworkPublicKeyDataSource, val publicKeyRepository: PublicKeyRepository)

/** Saves a freshly loaded key list into the cache and returns it as entries. */
internal class KeysCacheUpdater(private val keysCache: KeysCache) : (List<KeyDto>) -> List<KeyEntry> {
    override fun invoke(keys: List<KeyDto>): List<KeyEntry> = KeysDtoSaver(keysCache.publicKeyRepository)(keys)
}

/** The stored keys and the way to fetch missing ones. */
internal class KeyStore(val publicKeyRepository: PublicKeyRepository, val keysCache: KeysCache)

internal class SignatureRepository(val keyStorage: KeyStore)

/** What a signed response is checked with, and where a failed check is logged. */
internal class SignatureContext(val signatureRepository: SignatureRepository, val nonFatalExceptionLogger: Logger)
