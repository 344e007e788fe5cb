package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import ru.rustore.sdk.pay.R

/**
 * The sheet's last screen: how the payment ended ("purchaseResult"). Closing it hands that outcome
 * to the purchase call and closes the sheet; a paid purchase may first have its receipt sent.
 */
internal class PurchaseResultFragment : Fragment() {

    @Suppress("DEPRECATION")
    private val purchaseResult get() = requireArguments().getSerializable("purchaseResult") as PurchaseResult

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sdk_pay_purchase_result_fragment, parent, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val result = purchaseResult
        view.requireViewById<TextView>(R.id.sdk_pay_result_text).text = when (result) {
            is PurchaseResult.Outcome.Success -> getString(R.string.sdk_pay_result_paid)
            is PurchaseResult.Outcome.Cancelled -> getString(R.string.sdk_pay_result_cancelled)
            is PurchaseResult.Outcome.Failed -> getString(R.string.sdk_pay_result_failed, result.cause.message)
        }
        (requireActivity() as PaySheetActivity).outcome = result
        // A paid purchase's receipt can be sent by e-mail; the outcome is handed on when the sheet closes.
        view.requireViewById<View>(R.id.sdk_pay_send_receipt_button).apply {
            visibility = if (result is PurchaseResult.Outcome.Success) View.VISIBLE else View.GONE
            setOnClickListener {
                val navigator = (requireActivity() as PaySheetActivity).navigator
                val fragment = EmailFragment()
                fragment.arguments = bundleOf("emailValue" to "")
                navigator.replaceFragment(fragment, ReplaceFragmentAction(navigator, fragment))
            }
        }
        view.requireViewById<View>(R.id.sdk_pay_result_close_button).setOnClickListener {
            val purchaseId = when (result) {
                is PurchaseResult.Outcome.Success -> result.dto.purchase.purchaseId
                is PurchaseResult.Outcome.Cancelled -> result.purchaseId
                is PurchaseResult.Outcome.Failed -> result.purchaseId
            }
            if (purchaseId != null) PayServiceContainer.instance?.purchaseResultPresenter?.publish(purchaseId, result)
            requireActivity().finish()
        }
    }
}
