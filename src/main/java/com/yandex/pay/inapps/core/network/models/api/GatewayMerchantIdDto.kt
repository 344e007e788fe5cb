/*
 * Inline wrapper around a gateway merchant id string that can be serialized and passed in a
 * Parcel.
 */
package com.yandex.pay.inapps.core.network.models.api

import android.os.Parcelable
import kotlin.jvm.JvmInline
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@Parcelize
internal value class GatewayMerchantIdDto(private val value: String) : Parcelable
