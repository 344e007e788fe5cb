/*
 * Builds the string maps of host and merchant fields for a pay request; the merchant URL key is
 * added only when the merchant data has a URL.
 */
package pay.metadata

import com.yandex.pay.inapps.base.api.MerchantData

internal object PayRequestParams {

    fun buildHostParams(packageName: String) = mapOf(
        "pay_version" to "1.3.0",
        "host_app" to packageName,
    )

    fun buildMerchantParams(merchantData: MerchantData): Map<String, String> {
        val params = mutableMapOf(
            "merchant_id" to merchantData.id.value,
            "merchant_name" to merchantData.name.value,
        )
        merchantData.url?.let { merchantUrl ->
            params["merchant_url"] = merchantUrl.value
        }
        return params
    }
}
