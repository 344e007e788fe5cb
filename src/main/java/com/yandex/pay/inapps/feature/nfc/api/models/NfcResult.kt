/*
 * Carries a card number and a date string between Android components, with Parcelable support
 * written by hand.
 */
package com.yandex.pay.inapps.feature.nfc.api.models

import android.os.Parcel
import android.os.Parcelable

data class NfcResult(
    val cardNumber: String,
    val date: String
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(cardNumber)
        out.writeString(date)
    }

    companion object CREATOR : Parcelable.Creator<NfcResult> {
        override fun createFromParcel(parcel: Parcel): NfcResult {
            // Strings are read back in the order writeToParcel writes them; a null string from the
            // parcel throws NullPointerException through the !! operator.
            return NfcResult(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<NfcResult?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0
}
