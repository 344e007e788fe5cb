package ru.rustore.sdk.pay.internal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.SdkTheme

/**
 * The host of the pay sheet: opened for each purchase just made, it shows [PaySheetFragment] in its
 * pay_container, in the theme the purchase call asked for.
 */
internal class PaySheetActivity : AppCompatActivity() {

    lateinit var navigator: Navigator
        private set

    /** How the payment ended, once the sheet shows it; handed on when the sheet closes. */
    var outcome: PurchaseResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val theme = PayServiceContainer.instance?.themeDataSource?.currentTheme?.get()
        setTheme(if (theme == SdkTheme.DARK) R.style.Theme_SdkPay_Dark else R.style.Theme_SdkPay_Light)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sdk_pay_activity)
        navigator = Navigator(supportFragmentManager)
        PayServiceContainer.instance?.navigator?.host = this
        if (savedInstanceState == null) {
            val fragment = PaySheetFragment()
            fragment.arguments = intent.extras
            navigator.replaceFragment(fragment, ShowPayFragmentAction(navigator, fragment))
        }
    }

    /**
     * Closing the sheet hands its [outcome] on; a sheet left without one (back, or closed by the
     * system) ends the purchase call as cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        PayServiceContainer.instance?.navigator?.let { if (it.host === this) it.host = null }
        val purchaseId = intent.getStringExtra(PaySheetFragment.PURCHASE_ID)
        if (isFinishing && purchaseId != null) {
            val invoiceId = intent.getStringExtra(PaySheetFragment.INVOICE_ID)?.let(::InvoiceId)
            PayServiceContainer.instance?.purchaseResultPresenter?.publish(
                PurchaseId(purchaseId),
                outcome ?: PurchaseResult.Outcome.Cancelled(PurchaseId(purchaseId), invoiceId, null),
            )
        }
    }

    companion object {
        /** Opens the sheet from any thread: a new task, as the client holds the app context only. */
        fun opener(context: Context) = PaySheetOpener { purchase ->
            context.startActivity(
                Intent(context, PaySheetActivity::class.java)
                    .putExtra(PaySheetFragment.PURCHASE_ID, purchase.purchaseId.value)
                    .putExtra(PaySheetFragment.INVOICE_ID, purchase.invoiceId.value)
                    .putExtra(PaySheetFragment.TITLE, purchase.branding.title)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
