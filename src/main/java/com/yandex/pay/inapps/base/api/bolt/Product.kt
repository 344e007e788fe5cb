/*
 * Parcels one cart line as its id string, an optional FinancialAmount total written as a
 * self-describing Parcelable, and a Quantity record appended inline. ProductCreator reads the
 * three back in the same order, and PaymentCart relies on this to read Products back to back.
 */
package com.yandex.pay.inapps.base.api.bolt

import android.os.Parcel
import android.os.Parcelable

import com.yandex.pay.inapps.base.api.annotation.PublicApi
import com.yandex.pay.inapps.core.finances.FinancialAmount

@PublicApi
public class Product(
    private val id: String,
    private val total: FinancialAmount?,
    private val quantity: Quantity
) : Parcelable {

    override fun describeContents(): Int = 0

    public override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        // writeParcelable also records the class name, so the reader needs a class loader that can
        // see FinancialAmount; a null total reads back as null.
        out.writeParcelable(total, flags)
        quantity.writeToParcel(out, flags)
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<Product> = ProductCreator()
    }

    public class ProductCreator : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            return Product(
                id = parcel.readString()!!,
                total = parcel.readParcelable(Product::class.java.classLoader),
                quantity = Quantity.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<out Product?>? = arrayOfNulls(size)
    }
}
