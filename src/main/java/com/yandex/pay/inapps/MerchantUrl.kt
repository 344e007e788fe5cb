/*
 * Typed merchant URL string; being a data class, instances compare by value.
 */
package com.yandex.pay.inapps

public data class MerchantUrl(val value: String)
