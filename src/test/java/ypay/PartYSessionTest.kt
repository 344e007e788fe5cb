/*
 * Exercises the public YPay and YPayCompat calls. Before each test it sets up a keystore, an
 * online device network and a PayApiStandInServer that the code's requests are pointed at. One
 * test checks that a session is reused per key until removed, including the default key. The other
 * saves three payments in the sandbox CachedPaymentStore and checks that only the one paid on the
 * server comes back, with its metadata, and that the store is empty afterwards.
 */
package ypay

import com.yandex.pay.inapps.PaymentSessionKey
import com.yandex.pay.inapps.YPay
import com.yandex.pay.inapps.YPayApiEnvironment
import com.yandex.pay.inapps.YPayCompat
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.base.api.MerchantName
import environment.Environment
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import party.PayApiStandInServer
import payment.cache.CachedPaymentStore

/**
 * Jobs Y1 and Y3 through the public calls: sessions by key, and the unhandled successes read from
 * the store against the stand-in pay API.
 */
@RunWith(RobolectricTestRunner::class)
class PartYSessionTest {
    /**
     * A getter, so each use fetches the current application.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val config = YPayConfig(MerchantData(MerchantId("m-7"), MerchantName("Shop"), null), YPayApiEnvironment.SANDBOX)
    /**
     * Made in start() and closed in stop() for each test.
     */
    private lateinit var server: PayApiStandInServer

    @Before
    fun start() {
        TestKeyStore.install()
        DeviceNetwork.online(context)
        // pointCodeHere() is called on each new server before any session is made.
        server = PayApiStandInServer().also { it.pointCodeHere() }
    }

    @After
    fun stop() = server.close()

    @Test
    fun sessionsAreOnePerKeyUntilRemoved() {
        val key = PaymentSessionKey("y1-a")
        val first = YPay.getYandexPaymentSession(context, config, key)
        // The same key returns the same session even with a PROD config, and the session keeps the
        // environment of the first config, SANDBOX.
        assertSame(first, YPay.getYandexPaymentSession(context, config.copy(environment = YPayApiEnvironment.PROD), key))
        assertEquals("m-7", first.sessionConfig.merchantId.value)
        assertEquals(YPayApiEnvironment.SANDBOX, first.sessionConfig.environment)
        val other = YPay.getYandexPaymentSession(context, config, PaymentSessionKey("y1-b"))
        assertNotSame(first, other)

        YPay.removePaymentSession(context, first)
        // Removing an already removed session does not throw.
        YPay.removePaymentSession(context, first)
        val reopened = YPay.getYandexPaymentSession(context, config, key)
        assertNotSame(first, reopened)
        // Removing the first session leaves the y1-b session in place.
        assertSame(other, YPay.getYandexPaymentSession(context, config, PaymentSessionKey("y1-b")))

        // Removal by key works like removal by session, and twice in a row without error.
        YPay.removePaymentSession(context, PaymentSessionKey("y1-b"))
        YPay.removePaymentSession(context, PaymentSessionKey("y1-b"))
        assertNotSame(other, YPay.getYandexPaymentSession(context, config, PaymentSessionKey("y1-b")))

        // Without a key the call uses a default session, which is reused and removed the same way.
        val byDefault = YPay.getYandexPaymentSession(context, config)
        assertSame(byDefault, YPay.getYandexPaymentSession(context, config))
        YPay.removePaymentSession(context)
        assertNotSame(byDefault, YPay.getYandexPaymentSession(context, config))
    }

    @Test
    fun unhandledSuccessesAreTheCachedOrdersPaidByNowAndTheStoreIsEmptiedAfter() {
        val item = listOf(PayApiStandInServer.Item("coins", "Coins", 1, BigDecimal("10.00")))
        // Only the paid order carries metadata, cart-1, and the result must echo it.
        val paidId = server.addOrder("https://pay.test/paid", "m-7", "RUB", item, metadata = "cart-1")
        val openId = server.addOrder("https://pay.test/open", "m-7", "RUB", item)
        // order() returns null for an unknown URL; here the URL was just added.
        server.order("https://pay.test/paid")!!.paid = true
        val store = CachedPaymentStore(context, Environment.SANDBOX)
        store.savePayment("https://pay.test/paid", paidId)
        store.savePayment("https://pay.test/open", openId)
        // An order the server does not know; it must neither show up in the result nor stay in the
        // store.
        store.savePayment("https://pay.test/unknown", "order-x")

        val session = YPay.getYandexPaymentSession(context, config, PaymentSessionKey("y3"))
        val successes = YPayCompat.getUnhandledPaymentSuccessesCompat(context, session)

        // The open order is not paid and the unknown one is not found, so only the paid order
        // counts as a success.
        assertEquals(listOf(paidId to "cart-1"), successes.map { it.orderId.value to it.metadata?.value })
        // Read through a new store instance, so the emptying reached storage.
        assertTrue(CachedPaymentStore(context, Environment.SANDBOX).getPaymentDataList().isEmpty())
        // A second call finds nothing, because the store is now empty.
        assertEquals(emptyList<Any>(), YPayCompat.getUnhandledPaymentSuccessesCompat(context, session))
        // Every request of the session carries the session's own id.
        assertTrue(server.sessionIds.isNotEmpty())
        // All requests the server saw carry one and the same session id, and it is this session's
        // own.
        assertEquals(setOf(session.sessionConfig.sessionId), server.sessionIds.toSet())
    }
}
