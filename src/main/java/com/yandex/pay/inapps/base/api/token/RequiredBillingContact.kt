/*
 * Holds a single email flag and parcels it as one int.
 */
package com.yandex.pay.inapps.base.api.token

import android.os.Parcel
import android.os.Parcelable

internal class RequiredBillingContact(private val email: Boolean) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag is encoded as 1 or 0. On reading, any non-zero int becomes true.
        parcel.writeInt(if (email) 1 else 0)
    }

    internal class RequiredBillingContactCreator : Parcelable.Creator<RequiredBillingContact> {
        override fun createFromParcel(parcel: Parcel): RequiredBillingContact {
            // RequiredFields calls this creator directly, so it must consume exactly one int at
            // the current parcel position.
            return RequiredBillingContact(parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<RequiredBillingContact?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequiredBillingContact> = RequiredBillingContactCreator()
    }
}
