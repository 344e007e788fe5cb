/*
 * Draws the discount held in DiscountRepository as a coupon list, the final amount and a bonuses
 * switch. Each coupon or bonus change goes out as a selectDiscount request. Only one request runs
 * at a time, because a new one disposes the previous one. A successful answer is drawn again. A
 * refused request, or a change that the locked state blocks, is logged where it came from the
 * service, reported as a CouponError, and followed by drawing the stored discount again so the
 * controls go back to it.
 */
package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.view.SdkPaySwitchView
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe

/**
 * The purchase's coupons and bonuses, opened over the pay sheet: one coupon at a time may be
 * applied, and the bonuses either earned or spent. Each change is asked of the pay service, which
 * answers with the new discount; what it refuses, or what the discount has fixed, is told by
 * [CouponErrorHandler]. Done goes back to the sheet.
 */
internal class CouponFragment : PaymentFragment(R.layout.sdk_pay_coupon_fragment) {

    /**
     * The running selectDiscount subscription; it is disposed when a new change starts and when
     * the view is destroyed, so render is not called for a dead view.
     */
    private var updating: Disposable? = null
    /**
     * The rows the adapter binds; render replaces the whole list and then notifies the adapter.
     */
    private var coupons: List<CouponItem> = emptyList()
    private val errors = CouponErrorHandler(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.requireViewById<RecyclerView>(R.id.sdk_pay_coupons)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        view.requireViewById<View>(R.id.sdk_pay_coupons_done_button).setOnClickListener { parentFragmentManager.popBackStack() }
        // Starts from the stored discount; when none is stored yet, the list is empty, the amount
        // is blank and the switch is hidden.
        render(container.discountRepository.discount.value)
    }

    override fun onDestroyView() {
        updating?.dispose()
        super.onDestroyView()
    }

    private fun render(discount: Discount?) {
        val view = view ?: return
        val state = discount?.coupons
        val selected = (state as? CouponsState.Selected)?.selected.orEmpty().map { it.id }
        // Applied coupons that are missing from the available list are appended so they still
        // show; for example, available [A, B] with selected [C] gives rows A, B, C, with C
        // switched on.
        val all = when (state) {
            is CouponsState.Available -> state.coupons
            is CouponsState.Selected -> state.coupons + state.selected.filter { it.id !in state.coupons.map(AvailableCoupon::id) }
            is CouponsState.Locked -> state.coupons
            else -> emptyList()
        }
        coupons = all.map { coupon ->
            val segment = Segment.entries.firstOrNull { it.name == coupon.segment.uppercase() } ?: Segment.UNDEFINED
            CouponItem(coupon.id, PriceFormatter.formatPrice(coupon.nominal.toLong()), "", segment, coupon.id in selected)
        }
        adapter.notifyDataSetChanged()
        view.requireViewById<TextView>(R.id.sdk_pay_coupons_amount).text =
            discount?.let { PriceFormatter.formatPrice(it.finalAmount.toLong()) }.orEmpty()
        val bonuses = discount?.bonuses
        val switch = view.requireViewById<SdkPaySwitchView>(R.id.sdk_pay_bonuses_switch)
        // The listener is cleared while isChecked is set, so drawing the stored state cannot reach
        // toggleBonuses and send a request.
        switch.setListener(null)
        switch.visibility = if (bonuses == null || bonuses == BonusesState.None) View.GONE else View.VISIBLE
        // On for both spending states, locked or not.
        switch.isChecked = bonuses is BonusesState.Withdrawal || bonuses is BonusesState.WithdrawalLocked
        switch.setListener(::toggleBonuses)
    }

    /** Applies the tapped coupon in place of any other, or takes it off. */
    private fun toggle(coupon: CouponItem) {
        val state = container.discountRepository.discount.value?.coupons
        if (state is CouponsState.Locked) {
            // A locked coupon state never reaches the service; the error chosen depends on whether
            // the tapped coupon is currently applied.
            return fail(if (coupon.isSelected) CouponUnselectLockedError else CouponSelectLockedError)
        }
        // Sending one id replaces any applied coupon, and an empty list removes them all; a null
        // bonuses part leaves the bonus choice unchanged.
        val next = if (coupon.isSelected) emptyList() else listOf(coupon.id)
        update(container.paymentRepository.selectDiscount(purchaseId, next, null), if (coupon.isSelected) CouponUnselectError else CouponSelectionError)
    }

    /** Spends the bonuses on the purchase, or earns them by it. */
    private fun toggleBonuses(spend: Boolean) {
        // Locked bonuses are refused without a request: AccrualLocked reports the select error and
        // WithdrawalLocked the unselect one; any other state, including none, sends the change.
        when (container.discountRepository.discount.value?.bonuses) {
            is BonusesState.AccrualLocked -> fail(BonusesSelectLockedError)
            is BonusesState.WithdrawalLocked -> fail(BonusesUnselectLockedError)
            else -> update(
                container.paymentRepository.selectDiscount(purchaseId, null, if (spend) BonusState.WITHDRAWAL else BonusState.ACCRUAL),
                if (spend) BonusesSelectionError else BonusesUnselectError,
            )
        }
    }

    private fun update(change: Single<Discount>, error: CouponError) {
        updating?.dispose()
        // The answer is observed on the main thread because render updates views.
        updating = change.observeOn(Dispatchers.main).subscribe(
            onSuccess = ::render,
            onError = { cause ->
                container.logger.logError(cause)
                fail(error)
            },
        )
    }

    /** Tells why, and shows the discount as it still is. */
    private fun fail(error: CouponError) {
        errors(error)
        // Drawing the stored discount again resets any switch the user flipped to what the service
        // last returned.
        render(container.discountRepository.discount.value)
    }

    private val adapter = object : RecyclerView.Adapter<CouponViewHolder>() {
        override fun getItemCount() = coupons.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CouponViewHolder(parent, ::toggle)

        override fun onBindViewHolder(holder: CouponViewHolder, position: Int) = holder.bind(coupons[position])
    }
}
