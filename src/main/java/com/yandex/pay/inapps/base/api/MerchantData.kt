/*
 * Bundles a merchant's id, name and optional URL into one Parcelable value. writeToParcel writes
 * the id, then the name, then a 0/1 presence flag, and writes the URL only when the flag is 1.
 * CREATOR reads these back in the same order by delegating to each wrapper's own CREATOR.
 */
package com.yandex.pay.inapps.base.api

import android.os.Parcel
import android.os.Parcelable

public data class MerchantData(
    public val id: MerchantId,
    public val name: MerchantName,
    public val url: MerchantUrl?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        id.writeToParcel(parcel, flags)
        name.writeToParcel(parcel, flags)
        url.also {
            // A flag of 0 tells createFromParcel to set url to null without reading a MerchantUrl.
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
    }

    public companion object CREATOR : Parcelable.Creator<MerchantData> {
        override fun createFromParcel(parcel: Parcel): MerchantData = MerchantData(
            id = MerchantId.CREATOR.createFromParcel(parcel),
            name = MerchantName.CREATOR.createFromParcel(parcel),
            url = if (parcel.readInt() == 0) null else MerchantUrl.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int): Array<MerchantData?> = arrayOfNulls(size)
    }
}
