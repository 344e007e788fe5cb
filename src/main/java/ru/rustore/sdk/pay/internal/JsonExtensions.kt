/*
 * Reads a JSON string value, giving null when the key is absent or JSON null.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject

internal fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)
