/*
 * Packs a purchase token, card-binding flag, order amount and currency code into a Parcel and
 * rebuilds them, so these arguments can travel in a Bundle or Intent.
 */
package com.yandex.pay.inapps.presentation.features.paymentflow.newcard.models

import android.os.Parcel
import android.os.Parcelable
import com.yandex.pay.inapps.core.finances.FinancialAmount

internal data class NewCardChallengeArgs(
    val purchaseToken: String,
    val isCardBindingAvailable: Boolean,
    val orderAmount: FinancialAmount,
    val currencyCode: String
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Write order must match createFromParcel exactly; the Boolean is stored as an Int, 1 for
     * true.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(purchaseToken)
        out.writeInt(if (isCardBindingAvailable) 1 else 0)
        out.writeParcelable(orderAmount, flags)
        out.writeString(currencyCode)
    }

    class ArgsCreator : Parcelable.Creator<NewCardChallengeArgs> {
        /**
         * Reads fields in write order; a null string or amount fails the non-null assertion and
         * throws.
         */
        override fun createFromParcel(parcel: Parcel) = NewCardChallengeArgs(
            purchaseToken = parcel.readString()!!,
            isCardBindingAvailable = parcel.readInt() != 0,
            orderAmount = parcel.readParcelable(NewCardChallengeArgs::class.java.classLoader)!!,
            currencyCode = parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<NewCardChallengeArgs>(size)
    }

    companion object {
        /**
         * Exposes CREATOR as a real static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<NewCardChallengeArgs> = ArgsCreator()
    }
}
