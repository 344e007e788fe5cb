/*
 * Converts the in-app MerchantData into the API model by rewrapping the id, name and url values; a
 * null url stays null.
 */
package app.pay.merchant

import com.yandex.pay.inapps.base.api.MerchantData
import com.yandex.pay.inapps.base.api.MerchantId
import com.yandex.pay.inapps.base.api.MerchantName
import com.yandex.pay.inapps.base.api.MerchantUrl

fun com.yandex.pay.inapps.MerchantData.toApiMerchantData() = MerchantData(
    id = MerchantId(id.value),
    name = MerchantName(name.value),
    url = url?.value?.let(::MerchantUrl),
)
