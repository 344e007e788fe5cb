package ru.rustore.sdk.pay.internal

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.observable.subscribe as listen
import ru.rustore.sdk.reactive.single.subscribe

/**
 * The first screen of the pay sheet: what is bought and the ways to pay for it, as the server
 * offers them for the purchase. Paying opens the chosen way's payment page; when the page sends the
 * user back (the return link), the purchase as the server then has it is the outcome (paid, or
 * failed), shown by [PurchaseResultFragment], which ends the purchase call. Closing the sheet ends the call as cancelled.
 */
internal class PaySheetFragment : Fragment(), PaymentPresenter {

    private val container get() = PayServiceContainer.instance!!
    private val purchaseId get() = PurchaseId(requireArguments().getString(PURCHASE_ID)!!)
    private val invoiceId get() = requireArguments().getString(INVOICE_ID)?.let(::InvoiceId)
    private var loading: Disposable? = null
    private var paying: Disposable? = null
    private var methods: List<PaymentMethod> = emptyList()
    private var selected: PaymentMethod? = null
    override var retryCount = 0
    override val disposables: MutableCollection<Disposable> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sdk_pay_pay_sheet_fragment, parent, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.requireViewById<TextView>(R.id.sdk_pay_title).text = requireArguments().getString(TITLE)
        val list = view.requireViewById<RecyclerView>(R.id.sdk_pay_payment_methods)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        view.requireViewById<View>(R.id.sdk_pay_close_button).setOnClickListener { close() }
        view.requireViewById<View>(R.id.sdk_pay_pay_button).setOnClickListener { pay() }
        view.requireViewById<View>(R.id.sdk_pay_coupons_button).setOnClickListener { showCoupons() }
        loading = container.paymentRepository.getPaymentMethods(purchaseId)
            .observeOn(Dispatchers.main)
            .subscribe(
                onSuccess = { result ->
                    methods = result.paymentMethods.available
                    selected = result.paymentMethods.selected
                    adapter.notifyDataSetChanged()
                    val discount = result.discount
                    view.requireViewById<View>(R.id.sdk_pay_coupons_button).visibility =
                        if (discount != null && (discount.coupons != CouponsState.None || discount.bonuses != BonusesState.None)) View.VISIBLE else View.GONE
                },
                onError = ::fail,
            )
    }

    override fun onDestroyView() {
        loading?.dispose()
        paying?.dispose()
        disposables.forEach(Disposable::dispose)
        disposables.clear()
        super.onDestroyView()
    }

    /** The user closed the sheet: the purchase call ends as cancelled. */
    private fun close() {
        container.purchaseResultPresenter.publish(purchaseId, PurchaseResult.Outcome.Cancelled(purchaseId, invoiceId, null))
        requireActivity().finish()
    }

    /** Creates the invoice for the chosen way (the first one offered if none is chosen) and opens its page. */
    private fun pay() {
        val method = selected ?: methods.firstOrNull() ?: return
        val payments = container.paymentRepository
        val invoice: Single<Pair<InvoiceId, String?>> = when (method) {
            is PaymentMethod.NewCard -> payments.payWithNewCard(purchaseId).map { it.invoiceId to it.url.value }
            is PaymentMethod.SavedCard -> payments.payWithSavedCard(purchaseId, method.bindingId).map { InvoiceId(it.invoiceId) to it.url }
            is PaymentMethod.SbpBinding -> return payWithBinding(method.bindingId)
            is PaymentMethod.MobilePhone -> payments.payWithMobilePhone(purchaseId, "").map { it.invoiceId to it.paymentUrl.value }
            else -> payments.payWithSbp(purchaseId).map { InvoiceId(it.invoiceId) to it.url }
        }
        loading?.dispose()
        loading = invoice.observeOn(Dispatchers.main).subscribe(
            onSuccess = { (invoiceId, url) ->
                retryCount = 0
                if (url == null) return@subscribe showOutcome(invoiceId) // a saved card pays without a page
                awaitReturn(invoiceId)
                if (method == PaymentMethod.PaymentMethodItem) chooseBankApp(Url(url))
                else startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            },
            onError = { error ->
                val check = (error as? RuStorePaymentException.RuStorePaymentNetworkException)?.securityCheckUrl
                // A request that got no answer (NO_CONNECTION, caused by the I/O failure) is retried after a while.
                val noAnswer = (error as? RuStorePaymentException.RuStorePaymentNetworkException)?.takeIf { it.code == "NO_CONNECTION" }?.cause
                if (check != null) {
                    showSecurityCheck(check)
                } else {
                    container.logger.caughtException(error)
                    PaymentErrorRetryHandler(this, purchaseId)(noAnswer ?: error)
                }
            },
        )
    }

    override fun showError(errorMessage: String) {
        view?.requireViewById<TextView>(R.id.sdk_pay_error)?.text = errorMessage
    }

    /** A retry's wait ends on a background thread: paying again goes on on the main thread. */
    override fun retryPayment(purchaseId: PurchaseId) {
        Dispatchers.main.execute { if (view != null) pay() }
    }

    /**
     * A fast payment is paid in a bank app: the installed ones that take it are offered in place of
     * the ways to pay, and the chosen one opens the payment link; with none installed, the payment
     * page opens as it is.
     */
    private fun chooseBankApp(paymentUrl: Url) {
        val checker = container.packageInstalledChecker
        loading = container.paymentRepository.getBankApps(checker).observeOn(Dispatchers.main).subscribe(
            onSuccess = { apps ->
                if (apps.isEmpty()) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(paymentUrl.value)))
                    return@subscribe
                }
                view?.requireViewById<RecyclerView>(R.id.sdk_pay_payment_methods)?.adapter = object : RecyclerView.Adapter<BankAppViewHolder>() {
                    override fun getItemCount() = apps.size

                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = BankAppViewHolder(parent) { app ->
                        runCatching { container.paymentRepository.bankAppLink(app, paymentUrl, checker) }
                            .onSuccess { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.value))) }
                            .onFailure(::fail)
                    }

                    override fun onBindViewHolder(holder: BankAppViewHolder, position: Int) = holder.bind(apps[position])
                }
            },
            onError = ::fail,
        )
    }

    /** The purchase's coupons and bonuses open over the sheet; the sheet reloads with the new discount when they close. */
    private fun showCoupons() {
        val fragment = CouponFragment()
        val navigator = (requireActivity() as PaySheetActivity).navigator
        navigator.replaceFragment(fragment) { transaction ->
            navigator.prepareTransaction(transaction)
            transaction.replace(R.id.pay_container, fragment, CouponFragment::class.java.simpleName)
            transaction.addToBackStack(null)
        }
    }

    /** The server asks for the security check first: its page opens over the sheet, which comes back once it is passed. */
    private fun showSecurityCheck(url: Url) {
        val fragment = SecurityCheckFragment()
        fragment.arguments = bundleOf("securityCheckUrl" to url)
        val navigator = (requireActivity() as PaySheetActivity).navigator
        navigator.replaceFragment(fragment) { transaction ->
            navigator.prepareTransaction(transaction)
            transaction.replace(R.id.pay_container, fragment, SecurityCheckFragment::class.java.simpleName)
            transaction.addToBackStack(null)
        }
    }

    /** Once the payment page sends the user back, the purchase as the server has it ends the call. */
    private fun awaitReturn(invoiceId: InvoiceId) {
        var current = true
        paying?.dispose()
        // The subject gives its current value at once: an earlier return, not this payment's.
        paying = container.paymentReturnSource.returned.observe().listen { returned ->
            if (current || returned == null) {
                current = false
                return@listen
            }
            paying?.dispose()
            showOutcome(invoiceId)
        }
    }

    /** The purchase as the server has it now is the payment's outcome: paid, or failed. */
    private fun showOutcome(invoiceId: InvoiceId) {
        loading = container.purchaseOutcome(purchaseId, invoiceId)
            .observeOn(Dispatchers.main)
            .subscribe(onSuccess = container.navigator::showResult, onError = ::fail)
    }

    /** A saved bank binding pays on a screen of its own, which shows what is bought until the outcome's screen replaces it. */
    private fun payWithBinding(bindingId: String) {
        val fragment = ProductPurchaseWithSbpFragment()
        fragment.arguments = bundleOf("bindingId" to BindingId(bindingId), "purchaseId" to purchaseId)
        val navigator = (requireActivity() as PaySheetActivity).navigator
        navigator.replaceFragment(fragment) { transaction ->
            navigator.prepareTransaction(transaction)
            transaction.replace(R.id.pay_container, fragment, ProductPurchaseWithSbpFragment::class.java.simpleName)
        }
    }

    private fun fail(error: Throwable) {
        container.logger.caughtException(error)
        view?.requireViewById<TextView>(R.id.sdk_pay_error)?.text = error.message
    }

    private fun select(method: PaymentMethod) {
        selected = method
        adapter.notifyDataSetChanged()
    }

    /** A saved card (its system and number) or the phone account, as a plain row. */
    private fun bindText(row: TextView, method: PaymentMethod) {
        row.text = when (method) {
            is PaymentMethod.SavedCard -> "${method.paymentSystem} ${method.maskedNumber}"
            else -> getString(R.string.sdk_pay_mobile_phone)
        }
        row.setOnClickListener { select(method) }
        row.background = androidx.core.content.ContextCompat.getDrawable(
            row.context,
            if (method == selected) R.drawable.sdk_pay_selected_payment_method_background else R.drawable.sdk_pay_payment_method_background,
        )
    }

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = methods.size

        override fun getItemViewType(position: Int) = when (methods[position]) {
            PaymentMethod.NewCard -> NEW_CARD
            is PaymentMethod.SbpBinding -> SBP_BINDING
            is PaymentMethod.SavedCard, PaymentMethod.MobilePhone -> TEXT
            else -> OTHER
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            NEW_CARD -> PaymentMethodViewHolder(parent, ::select)
            SBP_BINDING -> SbpBindingViewHolder(parent, ::select)
            TEXT -> object : RecyclerView.ViewHolder(parent.inflate(R.layout.sdk_pay_payment_method_text_item)) {}
            else -> PaymentMethodViewHolder2(parent, ::select)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val method = methods[position]
            when (holder) {
                is PaymentMethodViewHolder -> holder.bind(PaymentMethod.NewCard, method == selected)
                is PaymentMethodViewHolder2 -> holder.bind(PaymentMethod.PaymentMethodItem, method == selected)
                is SbpBindingViewHolder -> holder.bind(method as PaymentMethod.SbpBinding, method == selected)
                else -> bindText(holder.itemView as TextView, method)
            }
        }
    }

    companion object {
        const val PURCHASE_ID = "purchaseId"
        const val INVOICE_ID = "invoiceId"
        const val TITLE = "title"
        private const val NEW_CARD = 0
        private const val OTHER = 1
        private const val SBP_BINDING = 2
        private const val TEXT = 3
    }
}

/** The purchase as the server has it now is the payment's outcome: paid, or failed. */
internal fun PayBaseContainer.purchaseOutcome(purchaseId: PurchaseId, invoiceId: InvoiceId): Single<PurchaseResult> =
    purchaseRepository.isPurchaseAvailable(purchaseId)
        .flatMap { paid -> purchaseRepository.getPurchase(purchaseId).map { paid to it } }
        .map { (paid, purchase) ->
            if (paid) {
                PurchaseResult.Outcome.Success(
                    PurchaseResultDto(
                        ProductPurchaseResult(
                            purchase.orderId, purchase.purchaseId, purchase.productId, invoiceId,
                            purchase.purchaseType, purchase.productType, purchase.quantity, purchase.sandbox,
                        )
                    )
                )
            } else {
                PurchaseResult.Outcome.Failed(
                    purchase.orderId, purchase.purchaseId, purchase.productId, invoiceId, purchase.quantity,
                    purchase.purchaseType, purchase.sandbox, purchase.productType,
                    RuStorePaymentException.RuStorePaymentCommonException("The purchase is ${purchase.status}, not paid"),
                )
            }
        }
