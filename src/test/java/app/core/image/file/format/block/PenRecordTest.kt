/*
 * Reads a ten-byte pen record from a stream and checks the index and count it keeps.
 */
package app.core.image.file.format.block

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayInputStream

class PenRecordTest {
    @Test
    fun aPenRecordKeepsItsIndexAndCount() {
        // index 5, count 3, an unkept index, then red 10 green 20 blue 30 and an unused byte
        val pen = PenRecord()
        pen.read(RecordReader(ByteArrayInputStream(byteArrayOf(5, 0, 3, 0, 0, 0, 10, 20, 30, 0))))
        assertEquals(5, pen.getFirst())
        assertEquals(3, pen.getSecond())
    }
}
