/*
 * Chooses which concrete ApiError type decodes a JSON error body. It reads the body's "message"
 * field and matches it against four fixed codes. A message that is absent or unmatched falls back
 * to UnknownError.
 */
package errors

import error.ApiError
import error.BadRequestError
import error.ContactValidationError
import error.OrderExpiredError
import error.OrderNotFoundError
import error.UnknownError
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Polymorphic serializer for API errors.
 */
internal class ErrorSerializer : JsonContentPolymorphicSerializer<ApiError>(ApiError::class) {

    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<ApiError> {
        // jsonObject throws if the element is not a JSON object, and jsonPrimitive throws if
        // "message" is an object or array. A missing key gives null, which takes the else branch.
        val message = element.jsonObject["message"]?.jsonPrimitive?.content

        // Matching is exact and case-sensitive, so "bad_request" decodes as UnknownError.
        return when (message) {
            ORDER_EXPIRED_ERROR -> OrderExpiredError.serializer()
            BAD_REQUEST -> BadRequestError.serializer()
            CONTACT_VALIDATION_ERROR -> ContactValidationError.serializer()
            ORDER_NOT_FOUND_ERROR -> OrderNotFoundError.serializer()
            else -> UnknownError.serializer()
        }
    }

    private companion object {
        const val ORDER_EXPIRED_ERROR = "ORDER_EXPIRED_ERROR"
        const val BAD_REQUEST = "BAD_REQUEST"
        const val CONTACT_VALIDATION_ERROR = "CONTACT_VALIDATION_ERROR"
        const val ORDER_NOT_FOUND_ERROR = "ORDER_NOT_FOUND_ERROR"
    }
}
