/*
 * Wraps a read-only map of feature objects, keyed by any nullable value.
 */
package app.features2

class FeatureComponents(
    val features: Map<@JvmSuppressWildcards(false) Any?, Any>,
)
