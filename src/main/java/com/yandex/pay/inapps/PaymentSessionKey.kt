package com.yandex.pay.inapps

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Key for the [PaymentSession].
 *
 * @property value Value that identifies the session.
 */
@Parcelize
data class PaymentSessionKey(
    val value: String
) : Parcelable
