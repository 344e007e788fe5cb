/*
 * Wraps an order identifier string for kotlinx.serialization and Android parceling, writing and
 * reading one string. It is not a data class and does not override equals, so two instances with
 * the same value compare unequal.
 */
package com.yandex.pay.inapps.base.api

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
public class OrderId(public val value: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<OrderId> = object : Parcelable.Creator<OrderId> {
            override fun createFromParcel(parcel: Parcel): OrderId {
                // The !! throws if the parcel holds a null string at this position.
                return OrderId(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<OrderId?> {
                return arrayOfNulls(size)
            }
        }
    }
}
