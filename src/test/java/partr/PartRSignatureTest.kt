/*
 * Drives the pay client against a stub server that can alter its answers, sign them with a key the
 * client does not know, or leave them unsigned, and checks that each case ends getPurchases in an
 * error rather than a result. setUp builds a new server and client for each test and awaits one
 * exchange with the server before the test body runs; tearDown closes the server.
 */
package partr

import example.PartRStart
import example.PartRStart.await
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import stubs.partr.PayServer

/** Every answer must carry a good signature by a key the server publishes. */
@RunWith(RobolectricTestRunner::class)
class PartRSignatureTest {
    private lateinit var server: PayServer
    private lateinit var client: RuStorePayClient

    @Before
    fun setUp() {
        server = PayServer(PartRStart.catalog)
        client = RuStorePayClient.init(RuntimeEnvironment.getApplication(), ConsoleApplicationId(PartRStart.APPLICATION_ID), mapOf("host" to server.host))
        // Completes one exchange with the server before any test sets a server flag.
        await(client.userInteractor.getUserAuthorizationStatus())
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun aChangedAnswerIsRefused() {
        // Gives getPurchases a purchase to return, so there is an answer to alter.
        server.createPurchase("premium", "TWO_STEP")
        // Set after createPurchase, so that call runs with the flag off.
        server.tamperAnswers = true
        try {
            // fail runs only if await returns; any exception other than the caught type escapes
            // the catch and fails the test as well.
            await(client.purchaseInteractor.getPurchases())
            fail("a changed answer passed")
        } catch (expected: RuStorePaymentException.RuStorePaySignatureException) {
        }
    }

    @Test
    fun anAnswerSignedWithAnUnknownKeyIsRefused() {
        // Unlike the other two cases, this one surfaces as IllegalStateException. Only the message
        // prefix is checked, because the key id comes after it.
        server.signWithUnknownKey = true
        try {
            await(client.purchaseInteractor.getPurchases())
            fail("an answer signed with an unknown key passed")
        } catch (expected: IllegalStateException) {
            assertTrue(expected.message!!.startsWith("Invalid signature. Not found key by id:"))
        }
    }

    @Test
    fun anUnsignedAnswerIsRefused() {
        server.unsignedAnswers = true
        try {
            await(client.purchaseInteractor.getPurchases())
            fail("an unsigned answer passed")
        } catch (expected: RuStorePaymentException.RuStorePaySignatureException) {
        }
    }
}
