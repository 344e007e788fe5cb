/*
 * Checks two rules under Robolectric. First, ConfigConverter turns a YPayConfig into a config
 * whose environment and merchant data survive a write to and a read from a Parcel. Second,
 * CachedPaymentStore keeps one entry per payment URL for each Environment, in storage that a new
 * store instance reads back. parcelled() copies a config through a Parcel the way an Intent extra
 * carries it.
 */
package ypay

import android.os.Parcel
import org.robolectric.RuntimeEnvironment
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.base.api.MerchantName
import com.yandex.pay.inapps.base.api.MerchantUrl
import com.yandex.pay.inapps.YPayApiEnvironment
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import com.yandex.pay.inapps.data.config.BoltConfig
import environment.Environment
import gc.ConfigConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import payment.cache.CachedPaymentData
import payment.cache.CachedPaymentStore

/**
 * The rules part Y's session calls rest on: the merchant's config as a session and its activity
 * carry it, and the store of payments whose success the merchant has not fetched yet.
 */
@RunWith(RobolectricTestRunner::class)
class PartYRulesTest {

    /**
     * Writes the config as a Parcelable, rewinds, and reads it back with BaseConfig's class
     * loader, so the result is a new object built only from the parcelled data.
     */
    private fun parcelled(config: BaseConfig): BaseConfig {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(config, 0)
            // Without rewinding, the read would start at the end of the written data.
            parcel.setDataPosition(0)
            return parcel.readParcelable(BaseConfig::class.java.classLoader)!!
        } finally {
            // Returns the Parcel to its pool even when the read throws.
            parcel.recycle()
        }
    }

    @Test
    fun configKeepsMerchantAndEnvironmentThroughConversionAndParcel() {
        val converter = ConfigConverter()
        // The sandbox config has no merchant URL, which the assertions expect to stay null.
        val sandbox = converter.convert(
            YPayConfig(MerchantData(MerchantId("m-1"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX),
        )
        // No environment is given here; the assertions below expect it to become Environment.PROD.
        val prod = converter.convert(
            YPayConfig(MerchantData(MerchantId("m-2"), MerchantName("Store"), MerchantUrl("https://shop.test/"))),
        )

        // The converted environment is kept in options.
        assertEquals(Environment.SANDBOX, sandbox.options)
        assertEquals("m-1", sandbox.merchantData.id.value)
        assertNull(sandbox.merchantData.url)
        assertEquals(Environment.PROD, prod.options)
        assertEquals("https://shop.test/", prod.merchantData.url?.value)

        // The activity reads the config back from its Intent.
        val back = parcelled(prod) as BoltConfig
        assertEquals(Environment.PROD, back.options)
        assertEquals("m-2", back.merchantData.id.value)
        assertEquals("Store", back.merchantData.name.value)
        assertEquals("https://shop.test/", back.merchantData.url?.value)
    }

    @Test
    fun unhandledPaymentsAreKeptOncePerEnvironmentUntilRemovedOrCleared() {
        // Set up before the first CachedPaymentStore is created.
        TestKeyStore.install()
        val context = RuntimeEnvironment.getApplication()
        val sandbox = CachedPaymentStore(context, Environment.SANDBOX)

        sandbox.savePayment("https://pay.test/a", "order-a")
        sandbox.savePayment("https://pay.test/b", "order-b")
        // Saving the same URL and order again adds no second entry, as the list below shows.
        sandbox.savePayment("https://pay.test/a", "order-a")
        // A PROD store keeps its own entries, apart from the sandbox ones.
        CachedPaymentStore(context, Environment.PROD).savePayment("https://pay.test/c", "order-c")

        // A new store over the same environment reads what the first one wrote.
        assertEquals(
            listOf(CachedPaymentData("https://pay.test/a", "order-a"), CachedPaymentData("https://pay.test/b", "order-b")),
            CachedPaymentStore(context, Environment.SANDBOX).getPaymentDataList(),
        )

        // Removal goes by payment URL and leaves the other entry in place.
        sandbox.removePayment("https://pay.test/a")
        assertEquals(listOf(CachedPaymentData("https://pay.test/b", "order-b")), sandbox.getPaymentDataList())

        // clear() empties only the sandbox store; the PROD entry is still read back below.
        sandbox.clear()
        assertEquals(emptyList<CachedPaymentData>(), sandbox.getPaymentDataList())
        assertEquals(
            listOf(CachedPaymentData("https://pay.test/c", "order-c")),
            CachedPaymentStore(context, Environment.PROD).getPaymentDataList(),
        )
    }
}
