/*
 * Adjusts a Json builder so that properties equal to their declared defaults are omitted from the
 * output.
 */
package request

import kotlinx.serialization.json.JsonBuilder

internal object JsonConfigurer {
    fun configure(builder: JsonBuilder) {
        builder.encodeDefaults = false
    }
}
