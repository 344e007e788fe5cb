/*
 * Parcels an order as its OrderId, amount, optional label and optional list of OrderItem lines, in
 * that order. The items list uses a 0/1 presence marker followed by a size prefix, so null and
 * empty stay distinct on the receiving side. OrderCreator reads every field in the same order and
 * rebuilds the items through OrderItem.CREATOR.
 */
package com.yandex.pay.inapps.base.api.token

import android.os.Parcel
import android.os.Parcelable

import com.yandex.pay.inapps.base.api.OrderId
import com.yandex.pay.inapps.base.api.annotation.PublicApi
import com.yandex.pay.inapps.core.finances.FinancialAmount

/**
 * Предоставляет информацию о заказе.
 */
@PublicApi
public class Order(
    public val id: OrderId,
    /**
     * Стоимость заказа
     */
    public val amount: FinancialAmount,
    /**
     * Комментарий, который пользователь увидит во время оплаты.
     */
    public val label: String?,
    /**
     * Чек заказа
     */
    public val items: List<OrderItem>?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        id.writeToParcel(out, flags)
        out.writeParcelable(amount, flags)
        // writeString accepts null, so a missing label needs no marker, and readString returns
        // null for it.
        out.writeString(label)
        // For example, null items write just 0, an empty list writes 1 then 0, and two items write
        // 1, 2 and then two OrderItem records.
        if (items == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(items.size)
            for (i in items) {
                i.writeToParcel(out, flags)
            }
        }
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<Order> = OrderCreator()
    }

    public class OrderCreator : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(
                id = OrderId.CREATOR.createFromParcel(parcel),
                amount = parcel.readParcelable(Order::class.java.classLoader)!!,
                label = parcel.readString(),
                items = if (parcel.readInt() == 0) null else {
                    List(parcel.readInt()) {
                        OrderItem.CREATOR.createFromParcel(parcel)
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<out Order?>? = arrayOfNulls(size)
    }
}
