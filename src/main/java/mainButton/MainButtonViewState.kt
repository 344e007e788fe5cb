/*
 * Holds what the main button shows: state, size, title, optional subline, loading text and colour
 * inversion.
 */
package mainButton

data class MainButtonViewState(
    val buttonState: ButtonState,
    val size: ButtonSize,
    val titleText: String,
    val sublineText: String?,
    val loadingText: String,
    val isInverseColors: Boolean = false
) {
    enum class ButtonState { ENABLED, DISABLED, LOADING }
    enum class ButtonSize { FULL, SMALL }

    companion object {
        /**
         * Gives an enabled, full-size button with empty texts and no subline.
         */
        fun createDefault(): MainButtonViewState = MainButtonViewState(
            buttonState = ButtonState.ENABLED,
            size = ButtonSize.FULL,
            titleText = "",
            sublineText = null,
            loadingText = ""
        )
    }
}
