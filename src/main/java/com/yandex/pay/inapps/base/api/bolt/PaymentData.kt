/*
 * Defines a sealed Parcelable family of payment results whose one variant here,
 * PaymentUrlFlowData, carries a URL and optional Metadata. The URL is written first, then a 0/1
 * marker saying whether a Metadata record follows, and the creator reads them back in that same
 * order. Equality and hashing compare both fields, and two null metadata values count as equal.
 */
package com.yandex.pay.inapps.base.api.bolt

import android.os.Parcel
import android.os.Parcelable

import com.yandex.pay.inapps.base.api.Metadata
import com.yandex.pay.inapps.base.api.annotation.PublicApi

@PublicApi
public sealed interface PaymentData : Parcelable {

    @PublicApi
    public class PaymentUrlFlowData(
        public val paymentUrl: String,
        public val metadata: Metadata?
    ) : PaymentData {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(paymentUrl)
            // A null Metadata is written as the single int 0 and nothing more; 1 is followed by
            // the Metadata's own record, so the reader must check this marker before calling
            // Metadata.CREATOR.
            if (metadata == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                metadata.writeToParcel(out, flags)
            }
        }

        public companion object {
            @JvmField
            public val CREATOR: Parcelable.Creator<PaymentUrlFlowData> = PaymentUrlFlowDataCreator()
        }

        public class PaymentUrlFlowDataCreator : Parcelable.Creator<PaymentUrlFlowData> {
            override fun createFromParcel(parcel: Parcel): PaymentUrlFlowData = PaymentUrlFlowData(
                paymentUrl = parcel.readString()!!,
                metadata = if (parcel.readInt() == 0) {
                    null
                } else {
                    Metadata.CREATOR.createFromParcel(parcel)
                }
            )

            override fun newArray(size: Int): Array<out PaymentUrlFlowData?>? = arrayOfNulls(size)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PaymentUrlFlowData) return false

            if (paymentUrl != other.paymentUrl) return false
            if (metadata != other.metadata) return false

            return true
        }

        override fun hashCode(): Int {
            var result = paymentUrl.hashCode()
            // Combines the two hashes with the usual 31 multiplier; a null metadata adds 0, so the
            // result is 31 times the URL's hash.
            result = 31 * result + (metadata?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "PaymentUrlFlowData(paymentUrl=$paymentUrl, metadata=$metadata)"
        }
    }
}
