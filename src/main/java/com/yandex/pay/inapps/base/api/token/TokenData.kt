/*
 * Bundles an order, its payment methods, optional required fields, and currency and country codes,
 * and writes them to a parcel as one flat sequence. The creator reads that sequence back in the
 * same order. Any change to field order or encoding in writeToParcel has to be mirrored in
 * createFromParcel.
 */
package com.yandex.pay.inapps.base.api.token

import android.os.Parcel
import android.os.Parcelable
import app.settings.CountryCode
import app.settings.CurrencyCode

internal class TokenData(
    private val order: Order,
    private val paymentMethods: List<PaymentMethod>,
    private val requiredFields: RequiredFields?,
    private val currencyCode: CurrencyCode,
    private val countryCode: CountryCode,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        order.writeToParcel(parcel, flags)
        // The count goes first so the reader knows how many methods to read. For example, two
        // methods write 2, then each method's data back to back.
        parcel.writeInt(paymentMethods.size)
        for (method in paymentMethods) {
            method.writeToParcel(parcel, flags)
        }
        // A 1 or 0 marker records whether required fields follow, because a null value has no
        // writeToParcel to call.
        if (requiredFields != null) {
            parcel.writeInt(1)
            requiredFields.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
        // The codes are stored by name and restored with valueOf.
        parcel.writeString(currencyCode.name)
        parcel.writeString(countryCode.name)

    }

    internal class TokenDataCreator : Parcelable.Creator<TokenData> {
        override fun createFromParcel(parcel: Parcel): TokenData {
            val order = Order.CREATOR.createFromParcel(parcel)
            val size = parcel.readInt()
            val paymentMethods = ArrayList<PaymentMethod>(size)
            repeat(size) {
                paymentMethods.add(PaymentMethod.CREATOR.createFromParcel(parcel))
            }
            val requiredFields = if (parcel.readInt() == 0) {
                null
            } else {
                RequiredFields.CREATOR.createFromParcel(parcel)
            }
            val currencyCode = CurrencyCode.valueOf(parcel.readString()!!)
            val countryCode = CountryCode.valueOf(parcel.readString()!!)
            return TokenData(order, paymentMethods, requiredFields, currencyCode, countryCode)
        }

        override fun newArray(size: Int): Array<TokenData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TokenData> = TokenDataCreator()
    }
}
