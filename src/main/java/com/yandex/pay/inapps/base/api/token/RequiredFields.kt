/*
 * Wraps one billing-contact requirement and parcels it inline, with no header of its own. Both
 * writing and reading are handed to the contact's own parcel methods.
 */
package com.yandex.pay.inapps.base.api.token

import android.os.Parcel
import android.os.Parcelable

internal class RequiredFields(private val billingContact: RequiredBillingContact) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        billingContact.writeToParcel(parcel, flags)
    }

    internal class RequiredFieldsCreator : Parcelable.Creator<RequiredFields> {
        /**
         * Reading must stay in step with writeToParcel: both sides handle only the contact's data,
         * in the same order.
         */
        override fun createFromParcel(parcel: Parcel): RequiredFields =
            RequiredFields(RequiredBillingContact.CREATOR.createFromParcel(parcel))

        override fun newArray(size: Int): Array<RequiredFields?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequiredFields> = RequiredFieldsCreator()
    }
}
