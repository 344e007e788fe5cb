/*
 * Packs an error flag and an optional TransactionFailure reason into a Parcel and restores them,
 * using Java serialization for the reason.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.result.fail

import android.os.Parcel
import android.os.Parcelable
import app.results.PaymentError.TransactionFailure

internal data class PaymentResultFailData(
    val isError: Boolean,
    val errorReasonCode: TransactionFailure?
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes the flag as an Int, then the reason; createFromParcel reads them in this same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (isError) 1 else 0)
        out.writeSerializable(errorReasonCode)
    }

    class FailDataCreator : Parcelable.Creator<PaymentResultFailData> {
        /**
         * A null reason round-trips as null, and the nullable cast then yields null instead of
         * throwing.
         */
        override fun createFromParcel(parcel: Parcel) = PaymentResultFailData(
            isError = parcel.readInt() != 0,
            errorReasonCode = parcel.readSerializable() as TransactionFailure?,
        )

        override fun newArray(size: Int) = arrayOfNulls<PaymentResultFailData>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentResultFailData> = FailDataCreator()
    }
}
