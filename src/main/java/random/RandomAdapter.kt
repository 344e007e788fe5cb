/*
 * Presents a RandomSource as a java.util.Random, so code that expects the JDK type draws from the
 * source. Each method forwards to its counterpart, with next(bits) mapped to nextBits.
 */
package random

import java.util.Random

internal class RandomAdapter(private val source: RandomSource) : Random() {
    override fun next(bits: Int): Int = source.nextBits(bits)
    override fun nextInt(): Int = source.nextInt()
    override fun nextInt(bound: Int): Int = source.nextInt(bound)
    override fun nextBoolean(): Boolean = source.nextBoolean()
    override fun nextLong(): Long = source.nextLong()
    override fun nextDouble(): Double = source.nextDouble()
    override fun nextFloat(): Float = source.nextFloat()
    override fun nextBytes(bytes: ByteArray) {
        source.nextBytes(bytes)
    }

    private var seedSet = false

    /**
     * The seed is ignored. The first call only sets seedSet, and any later call throws
     * UnsupportedOperationException, because draws come from source and cannot be reseeded here.
     */
    override fun setSeed(seed: Long) {
        if (seedSet) throw UnsupportedOperationException("Setting seed is not supported.")
        this.seedSet = true
    }

    private companion object {
        private const val serialVersionUID: Long = 0
    }
}
