/*
 * Typed merchant id string; being a data class, instances compare by value.
 */
package com.yandex.pay.inapps

public data class MerchantId(val value: String)
