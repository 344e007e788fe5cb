/*
 * Wraps a merchant name string as a Parcelable data class parceled as a single string. Its read
 * must consume exactly that one string so that MerchantData's next field lines up.
 */
package com.yandex.pay.inapps.base.api

import android.os.Parcel
import android.os.Parcelable

public data class MerchantName(public val value: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    public companion object CREATOR : Parcelable.Creator<MerchantName> {
        override fun createFromParcel(parcel: Parcel): MerchantName = MerchantName(
            value = parcel.readString()!!
        )

        override fun newArray(size: Int): Array<MerchantName?> = arrayOfNulls(size)
    }
}
