/*
 * Wraps a merchant URL string as a Parcelable that is parceled as one string. MerchantData writes
 * it only after a presence flag, so a null URL never reaches this class.
 */
package com.yandex.pay.inapps.base.api

import android.os.Parcel
import android.os.Parcelable

/**
 * Not a data class: equals and hashCode compare the wrapped string value.
 */
public class MerchantUrl(public val value: String) : Parcelable {
    override fun equals(other: Any?): Boolean = other is MerchantUrl && other.value == value

    /**
     * Hashing the string keeps equal instances hashing alike, which maps and sets depend on.
     */
    override fun hashCode(): Int = value.hashCode()

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    public companion object CREATOR : Parcelable.Creator<MerchantUrl> {
        override fun createFromParcel(parcel: Parcel): MerchantUrl = MerchantUrl(
            value = parcel.readString()!!
        )

        override fun newArray(size: Int): Array<MerchantUrl?> = arrayOfNulls(size)
    }
}
