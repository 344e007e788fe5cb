package network

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/**
 * Body content types the requests send.
 */
enum class ContentType(val value: String) {
    APPLICATION_JSON("application/json; charset=utf-8");

    fun mediaType(): MediaType = value.toMediaType()
}
