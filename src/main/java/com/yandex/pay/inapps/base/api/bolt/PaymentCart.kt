/*
 * Parcels a shopping cart as its item count followed by each Product, written in list order.
 * PaymentCartCreator reads the count and rebuilds that many Products through Product.CREATOR, so
 * both sides must keep the same order.
 */
package com.yandex.pay.inapps.base.api.bolt

import android.os.Parcel
import android.os.Parcelable

import com.yandex.pay.inapps.base.api.annotation.PublicApi

@PublicApi
public class PaymentCart(
    private val items: List<Product>,
) : Parcelable {

    override fun describeContents(): Int = 0

    public override fun writeToParcel(out: Parcel, flags: Int) {
        // The size prefix tells createFromParcel how many Product records follow; an empty list
        // writes only 0 and reads back as an empty list.
        out.writeInt(items.size)
        for (i in items) {
            i.writeToParcel(out, flags)
        }
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<PaymentCart> = PaymentCartCreator()
    }

    public class PaymentCartCreator : Parcelable.Creator<PaymentCart> {
        override fun createFromParcel(parcel: Parcel): PaymentCart {
            val items = List(parcel.readInt()) {
                Product.CREATOR.createFromParcel(parcel)
            }
            return PaymentCart(items = items)
        }

        override fun newArray(size: Int): Array<out PaymentCart?>? = arrayOfNulls(size)
    }
}
