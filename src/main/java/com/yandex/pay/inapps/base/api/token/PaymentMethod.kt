/*
 * Parcels a payment method as its card networks, method type, gateway, auth methods and gateway
 * merchant id, in that order. Each CardNetwork list is written as a size prefix followed by enum
 * names, and the method type is also written by name. PaymentMethodCreator follows the same order,
 * rebuilding enums with valueOf and the wrapped strings through the Gateway and GatewayMerchantId
 * creators.
 */
package com.yandex.pay.inapps.base.api.token

import android.os.Parcel
import android.os.Parcelable

import com.yandex.pay.inapps.base.api.annotation.PublicApi

import sbp.token.CardNetwork
import com.yandex.pay.inapps.PaymentMethodType

/**
 * Предоставляет информацию о способе оплаты
 */
@PublicApi
public class PaymentMethod(
    public val cardNetworks: List<CardNetwork>,
    /**
     * Тип способа оплаты
     */
    public val methodType: PaymentMethodType,
    /**
     * Шлюз, от которого получен платежный токен
     */
    public val gateway: Gateway,
    public val authMethods: List<CardNetwork>,
    /**
     * Идентификатор продавца на шлюзе
     */
    public val gatewayMerchantId: GatewayMerchantId
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // For example, two networks write 2 and then their two names, while an empty list writes
        // only 0 and reads back as an empty list.
        out.writeInt(cardNetworks.size)
        for (i in cardNetworks) {
            out.writeString(i.name)
        }
        out.writeString(methodType.name)
        gateway.writeToParcel(out, flags)
        out.writeInt(authMethods.size)
        for (i in authMethods) {
            out.writeString(i.name)
        }
        gatewayMerchantId.writeToParcel(out, flags)
    }

    public companion object {

        @JvmField
        public val CREATOR: Parcelable.Creator<PaymentMethod> = PaymentMethodCreator()
    }

    public class PaymentMethodCreator : Parcelable.Creator<PaymentMethod> {
        override fun createFromParcel(parcel: Parcel): PaymentMethod {
            return PaymentMethod(
                cardNetworks = List(parcel.readInt()) {
                    // valueOf throws IllegalArgumentException for a name that the reader's
                    // CardNetwork does not define, which stops the whole read.
                    CardNetwork.valueOf(parcel.readString()!!)
                },
                methodType = PaymentMethodType.valueOf(parcel.readString()!!),
                gateway = Gateway.CREATOR.createFromParcel(parcel),
                authMethods = List(parcel.readInt()) {
                    CardNetwork.valueOf(parcel.readString()!!)
                },
                gatewayMerchantId = GatewayMerchantId.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<out PaymentMethod?>? = arrayOfNulls(size)
    }
}
