/*
 * Wraps a merchant id string as a Parcelable data class that is written and read back as one
 * string; equality follows the string.
 */
package com.yandex.pay.inapps.base.api

import android.os.Parcel
import android.os.Parcelable

public data class MerchantId(public val value: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    public companion object CREATOR : Parcelable.Creator<MerchantId> {
        /**
         * The !! throws NullPointerException if the parcel holds a null string here.
         */
        override fun createFromParcel(parcel: Parcel): MerchantId = MerchantId(
            value = parcel.readString()!!
        )

        override fun newArray(size: Int): Array<MerchantId?> = arrayOfNulls(size)
    }
}
