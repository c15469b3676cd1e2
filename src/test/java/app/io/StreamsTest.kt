/*
 * Round-trips UTF-8 text through the Streams factories. A buffered sink writes two lines to a
 * temporary file, and buffered sources read them back as lines and as raw bytes. A blackhole sink
 * must accept writes.
 */
package app.io

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.FileOutputStream

class StreamsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun writesAndReadsThroughBufferedStreams() {
        val file = tmp.newFile("notes.txt")
        // use() closes the buffered sink, which flushes it, so the file is complete before it is
        // read.
        Streams.buffer(Streams.sink(FileOutputStream(file))).use { it.writeUtf8("第一行\n").writeUtf8("line 2\n") }
        Streams.buffer(Streams.fileSource(file)).use {
            // readUtf8LineStrict requires a line ending; readUtf8Line also accepts the end of the
            // data.
            assertEquals("第一行", it.readUtf8LineStrict())
            assertEquals("line 2", it.readUtf8Line())
        }
        // The byte count equals the file length because the Chinese line is counted in UTF-8
        // bytes, not characters.
        Streams.buffer(Streams.source(file.inputStream())).use { assertEquals(file.length(), it.readByteArray().size.toLong()) }
        // Written data is discarded, and closing must not fail.
        Streams.buffer(Streams.blackholeSink()).use { it.writeUtf8("dropped") }
    }
}
