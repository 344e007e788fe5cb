/*
 * Wraps a gateway string as an inline, serializable and parcelable value; the string itself is
 * private.
 */
package com.yandex.pay.inapps.core.network.models.api

import android.os.Parcelable
import kotlin.jvm.JvmInline
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@Parcelize
internal value class GatewayDto(private val value: String) : Parcelable
