/*
 * A Parcelable config that holds merchant data and an Environment. writeToParcel writes the
 * merchant data first and then the environment's name, and the Parcel constructor reads them back
 * in that same order, which createFromParcel relies on.
 */
package com.yandex.pay.inapps.data.config

import android.os.Parcel
import android.os.Parcelable

import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.core.models.config.BaseConfig

import environment.Environment

internal data class BoltConfig(
    override val merchantData: MerchantData,
    override val options: Environment,
) : BaseConfig {
    private val flags: List<Any> = emptyList()
    private val extraFlags: List<Any> = emptyList()
    /**
     * Reading throws an exception if either value is missing or if the name matches no Environment
     * constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(MerchantData::class.java.classLoader)!!,
        Environment.valueOf(parcel.readString()!!),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(merchantData, flags)
        parcel.writeString(options.name)
    }

    /**
     * Zero flags, meaning the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BoltConfig> {
        override fun createFromParcel(parcel: Parcel): BoltConfig {
            return BoltConfig(parcel)
        }

        override fun newArray(size: Int): Array<BoltConfig?> {
            return arrayOfNulls(size)
        }
    }
}
