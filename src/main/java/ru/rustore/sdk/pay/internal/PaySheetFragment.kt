package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.InvoiceId
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.core.Dispatchers
import ru.rustore.sdk.reactive.single.observeOn
import ru.rustore.sdk.reactive.single.subscribe

/**
 * The first screen of the pay sheet: what is bought and the ways to pay for it, as the server
 * offers them for the purchase. Closing it ends the purchase call as cancelled.
 */
internal class PaySheetFragment : Fragment() {

    private val container get() = PayServiceContainer.instance!!
    private val purchaseId get() = PurchaseId(requireArguments().getString(PURCHASE_ID)!!)
    private val invoiceId get() = requireArguments().getString(INVOICE_ID)?.let(::InvoiceId)
    private var loading: Disposable? = null
    private var methods: List<PaymentMethod> = emptyList()
    private var selected: PaymentMethod? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sdk_pay_pay_sheet_fragment, parent, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.requireViewById<TextView>(R.id.sdk_pay_title).text = requireArguments().getString(TITLE)
        val list = view.requireViewById<RecyclerView>(R.id.sdk_pay_payment_methods)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        view.requireViewById<View>(R.id.sdk_pay_close_button).setOnClickListener { close() }
        loading = container.paymentRepository.getPaymentMethods(purchaseId)
            .observeOn(Dispatchers.main)
            .subscribe(
                onSuccess = { result ->
                    methods = result.paymentMethods.available
                    selected = result.paymentMethods.selected
                    adapter.notifyDataSetChanged()
                },
                onError = { error ->
                    container.logger.caughtException(error)
                    view.requireViewById<TextView>(R.id.sdk_pay_error).text = error.message
                },
            )
    }

    override fun onDestroyView() {
        loading?.dispose()
        super.onDestroyView()
    }

    /** The user closed the sheet: the purchase call ends as cancelled. */
    private fun close() {
        container.purchaseResultPresenter.publish(purchaseId, PurchaseResult.Outcome.Cancelled(purchaseId, invoiceId, null))
        requireActivity().finish()
    }

    private fun select(method: PaymentMethod) {
        selected = method
        adapter.notifyDataSetChanged()
    }

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = methods.size

        override fun getItemViewType(position: Int) = if (methods[position] == PaymentMethod.NewCard) NEW_CARD else OTHER

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == NEW_CARD) PaymentMethodViewHolder(parent, ::select) else PaymentMethodViewHolder2(parent, ::select)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val method = methods[position]
            when (holder) {
                is PaymentMethodViewHolder -> holder.bind(PaymentMethod.NewCard, method == selected)
                is PaymentMethodViewHolder2 -> holder.bind(PaymentMethod.PaymentMethodItem, method == selected)
            }
        }
    }

    companion object {
        const val PURCHASE_ID = "purchaseId"
        const val INVOICE_ID = "invoiceId"
        const val TITLE = "title"
        private const val NEW_CARD = 0
        private const val OTHER = 1
    }
}
