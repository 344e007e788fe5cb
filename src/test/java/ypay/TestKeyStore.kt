/*
 * Stands in for the Android key store in Robolectric tests by registering an in-memory JCA
 * provider under the name "AndroidKeyStore". Call install() before asking for that provider: after
 * that, KeyGenerator "AES" from it, set up with a KeyGenParameterSpec, makes a key and files it
 * under the spec's alias, and KeyStore from it reads the key back. Both classes share the one
 * static map, so keys outlive a single test until they are deleted.
 */
package ypay

import android.security.keystore.KeyGenParameterSpec
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * The device key store under test: Robolectric has none, and encrypted preferences need one.
 * AES keys made under an alias and kept in memory for the test run.
 */
object TestKeyStore {
    /**
     * Holds the only state of the store and the generator. It is concurrent because the JCA may
     * create separate Store and AesGenerator instances.
     */
    private val keys = ConcurrentHashMap<String, Key>()

    fun install() {
        // The lookup by name makes repeated calls register the provider only once.
        if (Security.getProvider(NAME) == null) Security.addProvider(Provider())
    }

    private const val NAME = "AndroidKeyStore"

    class Provider : java.security.Provider(NAME, "1.0", "in-memory key store for tests") {
        /**
         * The JCA creates these classes by reflection from the names given here, so both need
         * public no-argument constructors.
         */
        init {
            put("KeyStore.$NAME", Store::class.java.name)
            put("KeyGenerator.AES", AesGenerator::class.java.name)
        }
    }

    /**
     * Keeps key entries only. Certificates are always null, and load and store do nothing, so the
     * map is the whole content.
     */
    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * Gives the time of the call, not the time the key was stored.
         */
        override fun engineGetCreationDate(alias: String): Date = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        /**
         * toList takes a snapshot, so later changes to the map do not affect the enumeration.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) = Unit
        override fun engineLoad(param: KeyStore.LoadStoreParameter?) = Unit
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var alias: String? = null
        private var size = 256
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom?) {
            random?.let { this.random = it }
        }

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Any other spec type throws ClassCastException. A key size that is not positive keeps
            // the earlier size, 256 by default.
            val spec = params as KeyGenParameterSpec
            alias = spec.keystoreAlias
            if (spec.keySize > 0) size = spec.keySize
            random?.let { this.random = it }
        }

        override fun engineInit(keysize: Int, random: SecureRandom?) {
            size = keysize
            random?.let { this.random = it }
        }

        override fun engineGenerateKey(): SecretKey {
            // The size is in bits: 256 gives 32 random bytes. Without a spec alias the key is only
            // returned, and an existing alias is overwritten.
            val key = SecretKeySpec(ByteArray(size / 8).also(random::nextBytes), "AES")
            alias?.let { keys[it] = key }
            return key
        }
    }
}
