/*
 * Tests the discount rules on their own, without a server. BonusesStateMapper turns a BonusesDto
 * into a BonusesState. DiscountSelectionValidator checks a requested coupon or bonus change
 * against the discount held in a DiscountRepository. DiscountRequestBuilder builds the discount
 * request's path and JSON body. validate wraps the repository in PaymentComponent and
 * DiscountOwner before running the validator, and refused turns a refusal into its message.
 */
package partr

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.pay.internal.AvailableCoupon
import ru.rustore.sdk.pay.internal.BonusState
import ru.rustore.sdk.pay.internal.BonusesDto
import ru.rustore.sdk.pay.internal.BonusesLockReason
import ru.rustore.sdk.pay.internal.BonusesState
import ru.rustore.sdk.pay.internal.BonusesStateMapper
import ru.rustore.sdk.pay.internal.CouponRequestFactory
import ru.rustore.sdk.pay.internal.CouponsState
import ru.rustore.sdk.pay.internal.Discount
import ru.rustore.sdk.pay.internal.DiscountOwner
import ru.rustore.sdk.pay.internal.DiscountRepository
import ru.rustore.sdk.pay.internal.DiscountRequest
import ru.rustore.sdk.pay.internal.DiscountRequestBuilder
import ru.rustore.sdk.pay.internal.DiscountSelectionValidator
import ru.rustore.sdk.pay.internal.Logger
import ru.rustore.sdk.pay.internal.PaymentComponent
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException

/** The rules the pay sheet's discount rests on. */
@RunWith(RobolectricTestRunner::class)
class PartRRulesTest {
    private val mapper = BonusesStateMapper(Logger())

    /**
     * Every dto has the same numbers; the expected states show which of them each state takes,
     * e.g. Accrual(500, 150, 30) and Withdrawal(500, 200, 30).
     */
    private fun bonuses(state: String, lockReason: String? = null) = BonusesDto(500, state, lockReason, 30, 200, 150)

    @Test
    fun bonusStatesMapByNameAndLockedOnesNeedAKnownReason() {
        // State names match in any case: "accrual" maps like WITHDRAWAL does, and the lock reason
        // "coupon_selected" maps to COUPON_SELECTED.
        assertEquals(BonusesState.Accrual(500, 150, 30), mapper.mapBonusState(bonuses("accrual")))
        assertEquals(BonusesState.Withdrawal(500, 200, 30), mapper.mapBonusState(bonuses("WITHDRAWAL")))
        assertEquals(
            BonusesState.AccrualLocked(500, 200, 30, BonusesLockReason.COUPON_SELECTED),
            mapper.mapBonusState(bonuses("ACCRUAL_LOCKED", "coupon_selected")),
        )
        // An unknown state name or a null dto maps to None rather than failing.
        assertEquals(BonusesState.None, mapper.mapBonusState(bonuses("SOMETHING_NEW")))
        assertEquals(BonusesState.None, mapper.mapBonusState(null))
        // A locked state whose lock reason is missing or unknown must throw IllegalStateException.
        for (reason in listOf(null, "NO_SUCH_REASON")) {
            try {
                mapper.mapBonusState(bonuses("WITHDRAWAL_LOCKED", reason))
                fail("a locked state mapped with lock reason $reason")
            } catch (expected: IllegalStateException) {
            }
        }
    }

    private fun validate(discount: Discount?, request: DiscountRequest) {
        // The discount is set on the repository before the validator is built and invoked.
        val repository = DiscountRepository().apply { this.discount.value = discount }
        DiscountSelectionValidator(DiscountOwner(PaymentComponent(repository)), request)()
    }

    /**
     * Returns null when the request passes, and the message of a RuStorePaymentCommonException
     * otherwise; any other exception propagates.
     */
    private fun refused(discount: Discount?, request: DiscountRequest): String? = try {
        validate(discount, request)
        null
    } catch (error: RuStorePaymentException.RuStorePaymentCommonException) {
        error.message
    }

    @Test
    fun discountChangesAreCheckedAgainstTheCurrentDiscount() {
        val coupon = AvailableCoupon("c1", 5000, "SMART")
        val open = Discount(29900, 0, 29900, CouponsState.Available(listOf(coupon)), BonusesState.Accrual(500, 150, 30))
        val locked = open.copy(coupons = CouponsState.Locked(listOf(coupon)), bonuses = BonusesState.WithdrawalLocked(500, 0, 0, BonusesLockReason.COUPON_SELECTED))

        // With no discount loaded, even a plain coupon request is refused.
        assertEquals("Discount not available", refused(null, DiscountRequest(listOf("c1"), null)))
        // When coupons and bonuses are both open, a coupon together with a withdrawal passes.
        assertEquals(null, refused(open, DiscountRequest(listOf("c1"), BonusState.WITHDRAWAL)))
        // An empty request passes even when both parts are locked; only asking for a locked part
        // is refused.
        assertEquals(null, refused(locked, DiscountRequest(null, null)))
        assertEquals("Coupons selection is unavailable", refused(locked, DiscountRequest(listOf("c1"), null)))
        assertEquals("Bonuses selection is unavailable", refused(locked, DiscountRequest(null, BonusState.WITHDRAWAL)))
    }

    @Test
    fun discountRequestNamesThePurchaseCouponsAndBonusState() {
        val request = DiscountRequestBuilder(PurchaseId("42"), CouponRequestFactory(), listOf("c1", "c2"), BonusState.ACCRUAL)()
        // The path carries the purchase id, so 42 gives v1/monetization/api/purchase/42/discount.
        assertEquals("v1/monetization/api/purchase/42/discount", request.path)
        val body = JSONObject(request.body!!)
        // selectedCoupons keeps the coupons in the order given.
        assertEquals(listOf("c1", "c2"), List(body.getJSONArray("selectedCoupons").length()) { body.getJSONArray("selectedCoupons").getString(it) })
        assertEquals("ACCRUAL", body.getJSONObject("bonuses").getString("state"))
        // With no bonus state, bonuses is null or absent in the body, since JSONObject.isNull is
        // true in both cases.
        assertTrue(JSONObject(DiscountRequestBuilder(PurchaseId("42"), CouponRequestFactory(), emptyList(), null)().body!!).isNull("bonuses"))
    }
}
