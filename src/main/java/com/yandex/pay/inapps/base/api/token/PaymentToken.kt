/*
 * Wraps a single string as a token that can be parcelled and serialized. Equality, hash code and
 * text form all come from that string alone, so two tokens with the same string are
 * interchangeable.
 */
package com.yandex.pay.inapps.base.api.token

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
internal class PaymentToken(private val value: String) : Parcelable {

    override fun equals(other: Any?): Boolean {
        return when {
            other !is PaymentToken -> false
            else -> value == other.value
        }
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return value
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only the string is written, so the creator below must read back exactly one string.
        parcel.writeString(value)
    }

    internal class PaymentTokenCreator : Parcelable.Creator<PaymentToken> {
        override fun createFromParcel(parcel: Parcel): PaymentToken {
            // The non-null assertion throws if the parcel holds a null string at this position.
            return PaymentToken(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PaymentToken?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentToken> = PaymentTokenCreator()
    }
}
