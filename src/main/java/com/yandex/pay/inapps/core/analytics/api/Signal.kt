package com.yandex.pay.inapps.core.analytics.api

/**
 * Marks an event that is also sent to RUM besides Metrica.
 */
interface Signal
