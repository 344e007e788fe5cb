package platform

import random.RandomSource
import random.ThreadLocalRandomSource

/**
 * Makes the implementation that RandomSource.Default forwards to.
 */
internal object DefaultRandomSourceFactory {
    fun create(): RandomSource = ThreadLocalRandomSource()
}
