/*
 * Supplies AbstractRandomSource's random by calling holder.get() on every access, so this class
 * caches no Random of its own.
 */
package random

import java.util.Random

internal class ThreadLocalRandomSource : AbstractRandomSource() {
    override val random: Random
        get() = holder.get()
    private val holder = RandomHolder()
}
