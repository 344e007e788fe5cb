/*
 * Parcels a line quantity as an int count followed by an optional unit label, and
 * OrderItemQuantityCreator reads them back in the same order. OrderItem writes this record only
 * after a presence marker of 1.
 */
package com.yandex.pay.inapps.base.api.token

import android.os.Parcel
import android.os.Parcelable

import com.yandex.pay.inapps.base.api.annotation.PublicApi

@PublicApi
public class OrderItemQuantity(
    /**
     * Количество позиции
     */
    public val count: Int,
    /**
     * Единица измерения для количества позиции
     */
    public val label: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(count)
        // A null label is written directly by writeString and read back as null, so no separate
        // presence marker is needed here.
        out.writeString(label)
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<OrderItemQuantity> = OrderItemQuantityCreator()
    }

    public class OrderItemQuantityCreator : Parcelable.Creator<OrderItemQuantity> {
        override fun createFromParcel(parcel: Parcel): OrderItemQuantity {
            return OrderItemQuantity(
                count = parcel.readInt(),
                label = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<out OrderItemQuantity?>? = arrayOfNulls(size)
    }
}
