/*
 * Groups four non-null Float dimensions: length, height, width and weight.
 */
package checkout

data class Measurements(
    val length: Float,
    val height: Float,
    val width: Float,
    val weight: Float,
)
