/*
 * Typed merchant name string; being a data class, instances compare by value.
 */
package com.yandex.pay.inapps

public data class MerchantName(val value: String)
