/*
 * Models the outcome of a payment flow as one of three Parcelable cases: success with an order id,
 * failure with a message, or cancellation. Success and Failure may also carry optional metadata.
 * Each case writes its fields in a fixed order, and its CREATOR must read them back in exactly
 * that order. Optional metadata is written as an int flag, 0 for absent and 1 for present, and the
 * metadata's own data follows only when the flag is 1. Cancelled writes one int, which its creator
 * reads and discards before returning the singleton.
 */
package com.yandex.pay.inapps

import android.os.Parcel
import android.os.Parcelable
import com.yandex.pay.inapps.base.api.Metadata
import com.yandex.pay.inapps.base.api.OrderId

public sealed interface YPayResult : Parcelable {

    public data class Success(
        public val orderId: OrderId,
        public val metadata: Metadata?
    ) : YPayResult {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The order id goes first because createFromParcel reads OrderId before the metadata
            // flag, so both sides must keep this order.
            orderId.writeToParcel(parcel, flags)
            metadata.also {
                // With a null metadata only the 0 flag is written, and the reader then stops
                // without reading a Metadata.
                if (it == null) parcel.writeInt(0)
                else {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        }

        public companion object CREATOR : Parcelable.Creator<Success> {
            override fun createFromParcel(parcel: Parcel): Success = Success(
                orderId = OrderId.CREATOR.createFromParcel(parcel),
                metadata = if (parcel.readInt() == 0) null else Metadata.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<Success?> = arrayOfNulls(size)
        }
    }

    public data class Failure(
        public val errorMsg: String,
        public val metadata: Metadata?,
    ) : YPayResult {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(errorMsg)
            metadata.also {
                if (it == null) parcel.writeInt(0)
                else {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        }

        public companion object CREATOR : Parcelable.Creator<Failure> {
            /**
             * Reads errorMsg and then the metadata flag, mirroring writeToParcel; the !! throws if
             * the parcel holds a null string at this position.
             */
            override fun createFromParcel(parcel: Parcel): Failure = Failure(
                errorMsg = parcel.readString()!!,
                metadata = if (parcel.readInt() == 0) null else Metadata.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<Failure?> = arrayOfNulls(size)
        }
    }

    public object Cancelled : YPayResult {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // This int carries no data, but createFromParcel reads it back, so the write and the
            // read must stay paired to keep the parcel position aligned.
            parcel.writeInt(1)
        }

        @JvmField
        public val CREATOR: Parcelable.Creator<Cancelled> = object : Parcelable.Creator<Cancelled> {
            override fun createFromParcel(parcel: Parcel): Cancelled {
                parcel.readInt()
                return Cancelled
            }

            override fun newArray(size: Int): Array<Cancelled?> = arrayOfNulls(size)
        }
    }
}
