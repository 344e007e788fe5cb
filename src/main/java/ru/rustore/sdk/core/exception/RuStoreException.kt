package ru.rustore.sdk.core.exception

/**
 * Base of the SDK's own exceptions; its callers pass a message and, at times, a cause.
 */
public open class RuStoreException(
    message: String? = null,
    cause: Throwable? = null,
) : RuntimeException(message, cause)
