/*
 * Parcelable result that holds either a selected email string or a Cancelled singleton that
 * carries no data.
 */
package com.yandex.pay.inapps.base.presentation.features.payment.billingcontacts

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

internal sealed interface BillingEmailResult : Parcelable {

    @Parcelize
    data class Selected(val email: String) : BillingEmailResult

    @Parcelize
    object Cancelled : BillingEmailResult
}
