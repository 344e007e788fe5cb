/*
 * Wraps a metadata string so it can travel through Android parcels and through
 * kotlinx.serialization. Parceling writes only the string. It is not a data class and does not
 * override equals, so instances compare by identity.
 */
package com.yandex.pay.inapps.base.api

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
public class Metadata(public val value: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<Metadata> = object : Parcelable.Creator<Metadata> {
            override fun createFromParcel(parcel: Parcel): Metadata = Metadata(
                value = parcel.readString()!!
            )

            override fun newArray(size: Int): Array<Metadata?> = arrayOfNulls(size)
        }
    }
}
