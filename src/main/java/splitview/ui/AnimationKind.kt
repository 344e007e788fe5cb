package splitview.ui

/**
 * What happens to an entry of an animated list in an update pass.
 */
enum class AnimationKind { ADD, UPDATE, REMOVE }
