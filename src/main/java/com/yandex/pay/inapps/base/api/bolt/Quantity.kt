/*
 * Wraps a count kept as a String and parcels it as that single string. QuantityCreator reads it
 * back with a non-null assertion, which matches the non-null count that writeToParcel wrote, and
 * Product writes this record inline after its other fields.
 */
package com.yandex.pay.inapps.base.api.bolt

import android.os.Parcel
import android.os.Parcelable

import com.yandex.pay.inapps.base.api.annotation.PublicApi

@PublicApi
public class Quantity(
    private val count: String
) : Parcelable {

    override fun describeContents(): Int = 0

    public override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(count)
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<Quantity> = QuantityCreator()
    }

    public class QuantityCreator : Parcelable.Creator<Quantity> {
        override fun createFromParcel(parcel: Parcel): Quantity {
            return Quantity(count = parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<out Quantity?>? = arrayOfNulls(size)
    }
}
