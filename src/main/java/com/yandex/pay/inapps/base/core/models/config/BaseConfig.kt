/*
 * A parcelable configuration contract that exposes environment options and merchant data to its
 * implementations.
 */
package com.yandex.pay.inapps.base.core.models.config

import android.os.Parcelable
import environment.Environment
import com.yandex.pay.inapps.base.api.MerchantData

public interface BaseConfig : Parcelable {
    public val options: Environment
    public val merchantData: MerchantData
}
