/*
 * Builds a BoltConfig from a YPayConfig by re-wrapping each merchant value in the base API's own
 * types and mapping the public environment to the internal one.
 */
package gc

import com.yandex.pay.inapps.YPayApiEnvironment
import com.yandex.pay.inapps.YPayConfig
import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.base.api.MerchantName
import com.yandex.pay.inapps.base.api.MerchantUrl
import com.yandex.pay.inapps.base.core.models.config.BaseConfig
import com.yandex.pay.inapps.core.mvi.usecases.converter.OneWayConverter
import com.yandex.pay.inapps.data.config.BoltConfig
import environment.Environment

/**
 * Turns the merchant's public config into the parcelable config a session and its activity carry.
 */
internal class ConfigConverter : OneWayConverter<YPayConfig, BaseConfig> {

    /**
     * A null merchant url stays null, while id and name are always re-wrapped.
     */
    fun convert(from: YPayConfig): BaseConfig {
        return BoltConfig(
            merchantData = MerchantData(
                id = MerchantId(from.merchantData.id.value),
                name = MerchantName(from.merchantData.name.value),
                url = from.merchantData.url?.let { MerchantUrl(it.value) },
            ),
            options = when (from.environment) {
                // The when lists two cases with no else, so it must cover every public
                // environment; DEV is never produced here.
                YPayApiEnvironment.PROD -> Environment.PROD
                YPayApiEnvironment.SANDBOX -> Environment.SANDBOX
            },
        )
    }
}
