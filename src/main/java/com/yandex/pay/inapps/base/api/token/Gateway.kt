/*
 * Value class holding a gateway string that can be serialized with kotlinx.serialization and
 * parcelled as a single string. PaymentMethod writes and reads it inline through writeToParcel and
 * Gateway.CREATOR, so the record is exactly one string with no type header.
 */
package com.yandex.pay.inapps.base.api.token

import android.os.Parcel
import android.os.Parcelable

import com.yandex.pay.inapps.base.api.annotation.PublicApi

import kotlin.jvm.JvmInline

import kotlinx.serialization.Serializable

/**
 * Предоставляет информацию о шлюзе
 */
@JvmInline
@Serializable
@PublicApi
public value class Gateway(
    public val value: String
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes only the wrapped string; as a value class, the instance is boxed when it is used
     * through the Parcelable interface.
     */
    public override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(value)
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<Gateway> = GatewayCreator()
    }

    public class GatewayCreator : Parcelable.Creator<Gateway> {
        override fun createFromParcel(parcel: Parcel): Gateway = Gateway(
            value = parcel.readString()!!
        )

        override fun newArray(size: Int): Array<Gateway?> = arrayOfNulls(size)
    }
}
