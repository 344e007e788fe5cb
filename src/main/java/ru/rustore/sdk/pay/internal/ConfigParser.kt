/*
 * Reads the entries of a JSON object's "config" member into an immutable string map, logging any
 * failure and returning an empty map instead.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject

internal class ConfigParser(private val logger: Logger) {

    fun parseConfig(json: JSONObject): Map<String, String> {
        return runCatching {
            if (!json.has("config")) {
                // This return leaves parseConfig directly from the inline lambda, so a missing
                // "config" key gives an empty map without logging.
                return mapOf()
            }

            val configObject = json.getJSONObject("config")
            val keys = configObject.keys()
            val config = mutableMapOf<String, String>()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = configObject.getString(key)
                config[key] = value
            }
            config.toMap()
        }.onFailure {
            // Any exception, such as "config" not being a JSON object, is logged, and the whole
            // result becomes empty rather than partial.
            logger.caughtException(it)
        }.getOrDefault(mapOf())
    }
}
