package partrscreens

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.internal.CouponFragment
import ru.rustore.sdk.pay.internal.PaySheetActivity
import ru.rustore.sdk.pay.internal.PaySheetFragment
import ru.rustore.sdk.pay.internal.presentation.ui.view.SdkPaySwitchView
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.reactive.single.subscribe
import stubs.partr.CatalogProduct
import stubs.partr.Coupon
import stubs.partr.PayCatalog
import stubs.partr.PayServer

/**
 * The coupon screen over the pay sheet: one coupon at a time, coupons and bonuses exclusive, and
 * what the service refuses or the discount has fixed told to the user with the discount unchanged.
 */
@RunWith(RobolectricTestRunner::class)
class CouponsAndBonusesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = PayServer(
        PayCatalog(
            "app-1", listOf(CatalogProduct("coins", "CONSUMABLE", "Coins", 49900)),
            coupons = listOf(Coupon("c1", 5000), Coupon("big", 49850)), bonusPoints = 100,
        )
    )
    private lateinit var sheet: PaySheetActivity

    @After
    fun tearDown() = server.close()

    private val screen get() = sheet.supportFragmentManager.findFragmentByTag(CouponFragment::class.java.simpleName)!!.requireView()
    private val amount get() = screen.requireViewById<TextView>(R.id.sdk_pay_coupons_amount).text.toString()
    private val bonuses get() = screen.requireViewById<SdkPaySwitchView>(R.id.sdk_pay_bonuses_switch)

    /** The switch of coupon row [index], after a layout pass. */
    private fun couponSwitch(index: Int): SdkPaySwitchView {
        val list = screen.requireViewById<RecyclerView>(R.id.sdk_pay_coupons)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return list.getChildAt(index).requireViewById(R.id.sdk_pay_coupon_item_switch)
    }

    /** Flips [switch] as the user does and waits until the amount or the message changes. */
    private fun flip(switch: View) {
        val before = amount
        ShadowToast.reset()
        switch.performClick()
        waitFor { amount != before || ShadowToast.getLatestToast() != null }
    }

    @Test
    fun couponsAndBonusesChangeTheAmountByTheRules() {
        val client = RuStorePayClient.init(app, ConsoleApplicationId("app-1"), mapOf("host" to server.host))
        client.purchaseInteractor.purchase(ProductPurchaseParams(ProductId("coins"))).subscribe(onSuccess = {}, onError = {})
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        sheet = Robolectric.buildActivity(PaySheetActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val coupons = sheet.supportFragmentManager.findFragmentByTag(PaySheetFragment::class.java.simpleName)!!
            .requireView().requireViewById<View>(R.id.sdk_pay_coupons_button)
        waitFor { coupons.visibility == View.VISIBLE }
        coupons.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("499 ₽", amount)

        // The service refuses a coupon worth the whole amount.
        flip(couponSwitch(1))
        assertEquals("The coupon could not be applied", ShadowToast.getTextOfLatestToast())
        assertFalse(couponSwitch(1).isChecked)

        // A coupon applies; then the bonuses are locked, and saying so leaves the switch off.
        flip(couponSwitch(0))
        assertEquals("449 ₽", amount)
        assertTrue(couponSwitch(0).isChecked)
        flip(bonuses)
        assertEquals("Bonuses cannot be applied now", ShadowToast.getTextOfLatestToast())
        assertFalse(bonuses.isChecked)

        // Without the coupon the bonuses are spent, and then the coupons are fixed.
        flip(couponSwitch(0))
        assertEquals("499 ₽", amount)
        flip(bonuses)
        assertEquals("399 ₽", amount)
        flip(couponSwitch(0))
        assertEquals("This coupon cannot be applied now", ShadowToast.getTextOfLatestToast())
        assertFalse(couponSwitch(0).isChecked)
        assertEquals("399 ₽", amount)

        screen.requireViewById<View>(R.id.sdk_pay_coupons_done_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet.supportFragmentManager.findFragmentByTag(PaySheetFragment::class.java.simpleName)!!.isVisible)
    }
}
