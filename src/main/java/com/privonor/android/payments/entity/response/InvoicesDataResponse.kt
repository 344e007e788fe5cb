package com.privonor.android.payments.entity.response

/**
 * The invoices of one pay-station access token, as the payment status endpoint reports them.
 */
class InvoicesDataResponse {
    /**
     * Ordered as the server numbers them, starting from 1.
     */
    enum class Status {
        CREATED,
        PROCESSING,
        DONE,
        CANCELED,
        ERROR;

        /**
         * True once the invoice can no longer change: paid, or failed for good.
         */
        fun isFinishedStatus(): Boolean = this == DONE || this == ERROR
    }
}
