/*
 * Groups a merchant's typed id, name and optional URL.
 */
package com.yandex.pay.inapps

public data class MerchantData(
    val id: MerchantId,
    val name: MerchantName,
    val url: MerchantUrl?,
)
