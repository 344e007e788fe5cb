/*
 * Returns null when the key is missing or holds JSON null, otherwise the optString value.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject

internal fun JSONObject.optNullableString(key: String): String? {
    if (isNull(key)) return null
    return optString(key)
}
