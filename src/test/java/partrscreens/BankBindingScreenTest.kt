package partrscreens

import android.app.Activity
import example.PartRStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.user.profile.UserProfileProvider
import stubs.partr.PayServer
import stubs.partr.SbpBinding

/**
 * Paying with a saved bank binding opens its own screen, which shows what is bought and the
 * signed-in user while the binding pays; the purchase then ends in its outcome (unpaid: failed).
 */
@RunWith(RobolectricTestRunner::class)
class BankBindingScreenTest {
    private val server = PayServer(PartRStart.catalog.copy(sbpBindings = listOf(SbpBinding("b-1", "Example bank"))))

    @After
    fun tearDown() {
        UserProfileProvider.signIn(null)
        server.close()
    }

    @Test
    fun theBindingsScreenShowsTheProductAndTheUserUntilTheOutcome() {
        val store = PartRStart.Screens.signIn(server, "Anna")
        try {
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            assertEquals(
                "screen [Premium, Product purchase, Anna], then ProductPurchaseException: Product purchase failed (The purchase is INVOICE_CREATED, not paid)",
                PartRStart.buyWithBinding(host, server),
            )
        } finally {
            store.stop()
        }
    }
}
