/*
 * Serializable record of screen, window, timezone, colour depth, language and Java flag values,
 * with snake_case JSON keys mapped onto camelCase properties.
 */
package network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any key is missing.
 */
@Serializable
@SerialName("com.yandex.pay.inapps.core.network.models.BrowserDataDto")
internal data class BrowserDataDto(
    @SerialName("screen_width") val screenWidth: Int,
    @SerialName("screen_height") val screenHeight: Int,
    @SerialName("window_width") val windowWidth: Int,
    @SerialName("window_height") val windowHeight: Int,
    val timezone: Int,
    @SerialName("screen_color_depth") val screenColorDepth: Int,
    val language: String,
    @SerialName("java_enabled") val javaEnabled: Boolean
)
