/*
 * Value class for the merchant identifier on the gateway; it can be serialized with
 * kotlinx.serialization and is parcelled as one string. PaymentMethod writes it last and reads it
 * back through GatewayMerchantId.CREATOR.
 */
package com.yandex.pay.inapps.base.api.token

import android.os.Parcel
import android.os.Parcelable

import com.yandex.pay.inapps.base.api.annotation.PublicApi

import kotlin.jvm.JvmInline

import kotlinx.serialization.Serializable

/**
 * Идентификатор продавца на шлюзе
 */
@JvmInline
@Serializable
@PublicApi
public value class GatewayMerchantId(
    public val value: String
) : Parcelable {

    override fun describeContents(): Int = 0

    public override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(value)
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<GatewayMerchantId> = GatewayMerchantIdCreator()
    }

    public class GatewayMerchantIdCreator : Parcelable.Creator<GatewayMerchantId> {
        /**
         * Reads exactly the one string that writeToParcel wrote and asserts that it is non-null,
         * so the parcel position ends just after this record.
         */
        override fun createFromParcel(parcel: Parcel): GatewayMerchantId = GatewayMerchantId(
            value = parcel.readString()!!
        )

        override fun newArray(size: Int): Array<GatewayMerchantId?> = arrayOfNulls(size)
    }
}
