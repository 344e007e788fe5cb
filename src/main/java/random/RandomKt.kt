/*
 * Returns a java.util.Random view of a source: the Random itself for an AbstractRandomSource, or
 * otherwise a RandomAdapter around it.
 */
package random

import java.util.Random

fun RandomSource.asJavaRandom(): Random {
    if (this is AbstractRandomSource) {
        return random
    }
    return RandomAdapter(this)
}
