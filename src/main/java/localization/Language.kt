package localization

/**
 * A language the payment screens are shown in, with its ISO 639-1 code.
 */
enum class Language(val code: String) {
    RU("ru"),
    EN("en"),
}
