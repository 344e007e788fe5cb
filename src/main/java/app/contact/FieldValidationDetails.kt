package app.contact

/**
 * Which contact field failed its check and how.
 */
internal data class FieldValidationDetails(
    val field: ContactType,
    val error: FieldState,
)
