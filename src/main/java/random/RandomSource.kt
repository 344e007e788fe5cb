/*
 * Defines the abstract random source and its Default companion, which forwards every draw to the
 * one instance DefaultRandomSourceFactory creates. Subclasses supply the basic draws, and
 * nextLong(from, until) is built from nextBits, nextInt and nextLong. Default serializes as a
 * proxy that resolves back to Default.
 */
package random

import platform.DefaultRandomSourceFactory
import java.io.InvalidObjectException
import java.io.ObjectInputStream
import java.io.Serializable

public abstract class RandomSource {
    public companion object Default : RandomSource(), Serializable {
        private val defaultImpl = DefaultRandomSourceFactory.create()

        internal fun getDefaultImpl(): RandomSource = defaultImpl

        override fun nextInt() = getDefaultImpl().nextInt()
        override fun nextInt(until: Int) = getDefaultImpl().nextInt(until)
        override fun nextBits(bitCount: Int) = getDefaultImpl().nextBits(bitCount)
        override fun nextBoolean() = getDefaultImpl().nextBoolean()
        override fun nextLong() = getDefaultImpl().nextLong()
        override fun nextLong(from: Long, until: Long) = getDefaultImpl().nextLong(from, until)
        override fun nextDouble() = getDefaultImpl().nextDouble()
        override fun nextFloat() = getDefaultImpl().nextFloat()
        override fun nextBytes(array: ByteArray) = getDefaultImpl().nextBytes(array)

        /**
         * Writing Default puts SerialProxy in the stream, whose readResolve returns Default, so
         * deserializing yields the same object. readObject rejects a stream holding Default's own
         * state.
         */
        private fun writeReplace(): Any = SerialProxy
        private fun readObject(input: ObjectInputStream): Unit = throw InvalidObjectException("Deserialization is supported via proxy only")

        private object SerialProxy : Serializable {
            private const val serialVersionUID: Long = 0L

            @Suppress("unused")
            private fun readResolve(): Any = Default
        }
    }

    public abstract fun nextInt(): Int
    public abstract fun nextInt(until: Int): Int
    public abstract fun nextBits(bitCount: Int): Int
    public abstract fun nextBoolean(): Boolean
    public abstract fun nextLong(): Long

    public open fun nextLong(from: Long, until: Long): Long {
        checkRangeBounds(from, until)
        val n = until - from

        if (n > 0) {
            var v: Long
            // n and -n keeps only the lowest set bit, so mask equals n exactly when n is a power
            // of two. For example, n = 8 gives mask 8, but n = 12 gives mask 4.
            val mask = (-n) and n

            if (mask == n) {
                // n is a power of two: take the needed random bits directly
                val nInt = n.toInt()
                val nHigh = (n ushr 32).toInt()
                // When the low word holds the power of two, its bits alone give v. For example,
                // from 10 and until 18 give n = 8, so v runs from 0 to 7 and the result from 10 to
                // 17.
                v = if (nInt != 0) {
                    nextBits(fastLog2(nInt)).toLong().and(0xFFFF_FFFFL)
                } else if (nHigh != 1) {
                    val highRnd = nextBits(fastLog2(nHigh)).toLong()
                    val lowRnd = nextInt().toLong()
                    highRnd.shl(32) + lowRnd.and(0xFFFF_FFFFL)
                } else {
                    nextInt().toLong().and(0xFFFF_FFFFL)
                }
            } else {
                var bits: Long
                do {
                    // Takes a non-negative 63-bit value mod n. The loop redraws when bits falls in
                    // the last, incomplete run of n values, which shows as bits - v + (n - 1)
                    // overflowing negative, so every v is equally likely.
                    bits = nextLong().ushr(1)
                    v = bits.rem(n)
                } while (bits - v + (n - 1) < 0L)
            }
            return from + v
        } else {
            // until - from overflowed, so the range covers more than half of all longs, and plain
            // draws land in it more often than not.
            var rnd: Long
            while (true) {
                rnd = nextLong()
                if (from <= rnd && rnd < until) {
                    return rnd
                }
            }
        }
    }

    public abstract fun nextFloat(): Float

    public abstract fun nextDouble(): Double

    public abstract fun nextBytes(array: ByteArray): ByteArray

}
