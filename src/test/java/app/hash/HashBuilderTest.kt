/*
 * Pins how HashBuilder combines doubles: it starts at 1, multiplies by 31 and adds each value's
 * bits folded to an Int. The test also checks that the sign of zero and the order of values change
 * the hash.
 */
package app.hash

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class HashBuilderTest {
    @Test
    fun combinesDoublesInOrder() {
        val h = HashBuilder().putDouble(1.5).putDouble(-2.0).hashCode()
        val bits1 = java.lang.Double.doubleToLongBits(1.5)
        val bits2 = java.lang.Double.doubleToLongBits(-2.0)
        // Each value's long bits are folded as bits xor (bits ushr 32) and then cut to an Int. The
        // seed is 1, so the first step is 31 * 1 + fold(1.5).
        val expected = (31 * 1 + (bits1 xor (bits1 ushr 32)).toInt()) * 31 + (bits2 xor (bits2 ushr 32)).toInt()
        assertEquals(expected, h)
        // 0.0 and -0.0 have different bit patterns, so they hash differently even though they
        // compare equal.
        assertNotEquals(HashBuilder().putDouble(0.0).hashCode(), HashBuilder().putDouble(-0.0).hashCode())
        assertNotEquals(h, HashBuilder().putDouble(-2.0).putDouble(1.5).hashCode())
    }
}
