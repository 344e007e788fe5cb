/*
 * Turns a JsonObject of parameters into EncodedRequestParameters as a string map, a JSON body, or
 * a map plus an empty body.
 */
package com.yandex.pay.inapps.core.network.request

import com.yandex.pay.inapps.core.network.serializer.Serializer
import app.network.request.EncodedRequestParameters
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import network.ContentType
import okhttp3.RequestBody.Companion.toRequestBody

internal sealed interface RequestEncoding {
    fun encode(params: JsonObject, serializer: Serializer): EncodedRequestParameters

    object MapEncoding : RequestEncoding {

        /**
         * Every value must be a JSON primitive, since jsonPrimitive throws on arrays or objects;
         * content drops string quotes, so {"a":"x","b":1} becomes a=x, b=1.
         */
        override fun encode(params: JsonObject, serializer: Serializer): EncodedRequestParameters =
            EncodedRequestParameters(
                parameters = params.mapValues { (_, element) -> element.jsonPrimitive.content },
            )
    }

    object JsonBodyEncoding : RequestEncoding {
        /**
         * Sends the whole object as its compact JSON text with the application/json media type.
         */
        override fun encode(params: JsonObject, serializer: Serializer): EncodedRequestParameters =
            EncodedRequestParameters(
                body = params.toString()
                    .toRequestBody(ContentType.APPLICATION_JSON.mediaType()),
            )
    }

    /**
     * Same map as MapEncoding, plus an empty body with no media type.
     */
    object MapBodyEncoding : RequestEncoding {
        override fun encode(params: JsonObject, serializer: Serializer): EncodedRequestParameters =
            EncodedRequestParameters(
                parameters = params.mapValues { (_, element) -> element.jsonPrimitive.content },
                body = "".toRequestBody(),
            )
    }
}
