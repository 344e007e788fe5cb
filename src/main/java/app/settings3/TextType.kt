package app.settings3

/**
 * The colour a settings text is drawn in (see applyStyle).
 */
enum class TextType {
    PRIMARY,
    SECONDARY,
    POSITIVE,
    NEGATIVE,
}
