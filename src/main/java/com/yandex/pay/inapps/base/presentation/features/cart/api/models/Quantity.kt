/*
 * Wraps a quantity kept as text in a parcelable data class.
 */
package com.yandex.pay.inapps.base.presentation.features.cart.api.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Quantity(
    val value: String,
) : Parcelable
