/*
 * Order id string that can be parcelled into intents and serialized with kotlinx.serialization.
 */
package com.yandex.pay.inapps

import android.os.Parcelable

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
public class OrderId(
    val value: String,
) : Parcelable
