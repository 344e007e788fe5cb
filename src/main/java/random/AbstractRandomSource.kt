/*
 * Implements the RandomSource draws by delegating to the java.util.Random that subclasses supply
 * through random. asJavaRandom hands out that Random directly instead of wrapping it.
 */
package random

import java.util.Random

internal abstract class AbstractRandomSource : RandomSource() {
    /**
     * Draws a full 32-bit int and passes it through takeUpperBits with bitCount.
     */
    override fun nextBits(bitCount: Int) = random.nextInt().takeUpperBits(bitCount)
    override fun nextInt() = random.nextInt()
    override fun nextInt(until: Int) = random.nextInt(until)
    override fun nextBoolean() = random.nextBoolean()
    override fun nextLong() = random.nextLong()
    override fun nextDouble() = random.nextDouble()
    override fun nextFloat() = random.nextFloat()
    /**
     * Fills the caller's array in place and returns that same array.
     */
    override fun nextBytes(array: ByteArray): ByteArray {
        random.nextBytes(array)
        return array
    }

    abstract val random: Random
}
