package ru.rustore.sdk.pay.internal

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * The base of the pay sheet's screens shown in the host's pay_container: the client's parts, the
 * purchase the sheet is for and the sheet's navigator.
 */
internal abstract class PaymentFragment(@LayoutRes contentLayoutId: Int) : Fragment(contentLayoutId) {

    protected val container: PayServiceContainer get() = PayServiceContainer.instance!!

    protected val sheet: PaySheetActivity get() = requireActivity() as PaySheetActivity

    protected val purchaseId: ru.rustore.sdk.pay.model.PurchaseId
        get() = ru.rustore.sdk.pay.model.PurchaseId(sheet.intent.getStringExtra(PaySheetFragment.PURCHASE_ID)!!)
}
