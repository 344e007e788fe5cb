package com.yandex.pay.inapps.data.metrica

/**
 * Declares no members, so only its type can tell implementations apart.
 */
internal interface MetricaProvider
