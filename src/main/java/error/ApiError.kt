/*
 * Sealed root of the API error types; the hierarchy is serialized with ErrorSerializer, and each
 * subtype supplies its own message.
 */
package error

import errors.ErrorSerializer
import kotlinx.serialization.Serializable

@Serializable(with = ErrorSerializer::class)
public sealed class ApiError {
    public abstract val message: String
}
