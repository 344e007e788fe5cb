/*
 * A contract that accepts a user id string to set.
 */
package com.yandex.pay.inapps.core.analytics.api

interface MetricaUidProvider {
    fun setUid(uid: String)
}
