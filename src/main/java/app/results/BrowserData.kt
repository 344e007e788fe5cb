/*
 * Holds a browser's screen, window, timezone, colour depth, language and Java flag.
 */
package app.results

data class BrowserData(
    val screenWidth: Int,
    val screenHeight: Int,
    val windowWidth: Int,
    val windowHeight: Int,
    val timezone: Int,
    val screenColorDepth: Int,
    val language: String,
    val javaEnabled: Boolean,
)
