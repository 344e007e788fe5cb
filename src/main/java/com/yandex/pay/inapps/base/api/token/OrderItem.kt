/*
 * Parcels one receipt line as its label, amount, an optional OrderItemType stored by its enum name
 * and an optional OrderItemQuantity. Each optional field is preceded by a 0/1 marker, and
 * OrderItemCreator checks each marker before reading that field, so the write and read orders must
 * stay in step. Order writes these records back to back after its size prefix.
 */
package com.yandex.pay.inapps.base.api.token

import android.os.Parcel
import android.os.Parcelable

import com.yandex.pay.inapps.base.api.annotation.PublicApi
import com.yandex.pay.inapps.core.finances.FinancialAmount

import payment.OrderItemType

@PublicApi
public class OrderItem(
    /**
     * Название позиции
     */
    public val label: String,
    /**
     * Сумма позиции
     */
    public val amount: FinancialAmount,
    /**
     * Тип позиции
     */
    public val type: OrderItemType?,
    /**
     * Количество позиции
     */
    public val quantity: OrderItemQuantity?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(label)
        out.writeParcelable(amount, flags)
        if (type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The enum is stored by name, so valueOf on the reading side throws
            // IllegalArgumentException if the name is not a constant of the reader's
            // OrderItemType.
            out.writeString(type.name)
        }
        if (quantity == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            quantity.writeToParcel(out, flags)
        }
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<OrderItem> = OrderItemCreator()
    }

    public class OrderItemCreator : Parcelable.Creator<OrderItem> {
        override fun createFromParcel(parcel: Parcel): OrderItem {
            return OrderItem(
                label = parcel.readString()!!,
                amount = parcel.readParcelable(OrderItem::class.java.classLoader)!!,
                type = if (parcel.readInt() == 0) null else {
                    OrderItemType.valueOf(parcel.readString()!!)
                },
                quantity = if (parcel.readInt() == 0) null else {
                    OrderItemQuantity.CREATOR.createFromParcel(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<out OrderItem?>? = arrayOfNulls(size)
    }
}
