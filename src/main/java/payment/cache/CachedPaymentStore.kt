/*
 * Keeps a list of unhandled payments, each a payment URL and order ID, as one JSON string under a
 * single key in encrypted shared preferences named per environment. Each change reads the whole
 * list, edits it and writes it back through saveList. If the encrypted preferences can't be
 * created, writes do nothing and reads give an empty list. Serialization and parsing errors are
 * swallowed the same way.
 */
package payment.cache

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import environment.Environment
import network.json.JsonSerializer
import kotlin.reflect.typeOf

class CachedPaymentStore(
    context: Context,
    environment: Environment,
) {
    private val converter = JsonSerializer()

    private val preferences: SharedPreferences? = try {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        EncryptedSharedPreferences.create(
            context,
            "YPayUnhandledPaymentsSharedPrefs_${environment.name}",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (e: Exception) {
        null
    }

    private fun saveList(list: List<CachedPaymentData>) {
        try {
            // Drops only exact duplicates and keeps first-seen order. Saving the same URL and
            // order ID twice stores one entry, but one URL with two order IDs stores both.
            val uniqueList = list.toSet().toList()
            val json = converter.serialize(uniqueList, typeOf<List<CachedPaymentData>>())
            preferences?.edit { putString("payment_data_list", json) }
        } catch (e: Exception) {
        }
    }

    fun clear() {
        saveList(emptyList())
    }

    fun getPaymentDataList(): List<CachedPaymentData> {
        return try {
            val json = preferences?.getString("payment_data_list", null)
            if (json != null) {
                @Suppress("UNCHECKED_CAST")
                (converter.deserialize(json, typeOf<List<CachedPaymentData>>()) as List<CachedPaymentData>)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun removePayment(paymentUrl: String) {
        val unhandledPayments = getPaymentDataList()
        // Removes every entry with this URL, whatever its order ID.
        val filtered = unhandledPayments.filter { it.paymentUrl != paymentUrl }
        saveList(filtered)
    }

    fun savePayment(paymentUrl: String, orderId: String) {
        val unhandledPayments = getPaymentDataList()
        val paymentData = CachedPaymentData(paymentUrl, orderId)
        saveList(unhandledPayments + paymentData)
    }
}
