/*
 * A singleton bottom sheet result that comes back from a Parcel as the same object: writing stores
 * one int, and reading consumes that int and returns the instance.
 */
package com.yandex.pay.inapps.base.presentation.features.payment

import android.os.Parcel
import android.os.Parcelable
import com.yandex.pay.inapps.core.navigation.bottomsheet.BottomSheetResult

internal object OpenedBottomSheetResult : BottomSheetResult {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    @JvmField
    val CREATOR = object : Parcelable.Creator<OpenedBottomSheetResult> {
        override fun createFromParcel(parcel: Parcel): OpenedBottomSheetResult {
            // Read only to move past the int written by writeToParcel; its value is ignored.
            parcel.readInt()
            return OpenedBottomSheetResult
        }

        override fun newArray(size: Int) = arrayOfNulls<OpenedBottomSheetResult>(size)
    }
}
