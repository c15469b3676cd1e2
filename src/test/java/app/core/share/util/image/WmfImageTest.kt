/*
 * Builds a small placeable metafile in memory with little-endian word and dword helpers, writes it
 * to a temporary file, and reads it back through WmfImage. The constructor parses the headers to
 * get the scaled size. readTo then fills a Reference with the header size and the words of each
 * drawing record. A file without the expected header must fail with BadImageException and its
 * message.
 */
package app.core.share.util.image

import app.core.share.util.image.file.Reference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.ByteArrayOutputStream

class WmfImageTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Writes a 16-bit value low byte first. dword writes the low word and then the high word.
     */
    private fun ByteArrayOutputStream.word(v: Int) = apply { write(v and 0xff); write((v shr 8) and 0xff) }
    private fun ByteArrayOutputStream.dword(v: Int) = word(v and 0xffff).word((v ushr 16) and 0xffff)

    @Test
    fun readsThePlaceableHeaderAndRecords() {
        // The stream holds a placeable header, a standard header, one drawing record and a closing
        // record. Each record is a dword length in words followed by its words.
        val wmf = ByteArrayOutputStream()
            .dword(0x9AC6CDD7.toInt()).word(0).word(0).word(0).word(2880).word(1440).word(1440).dword(0).word(0)
            .word(1).word(9).word(0x300).dword(0).word(0).dword(5).word(0)
            .dword(5).word(0x0209).word(0x00ff).word(0x0000) // SetTextColor red
            .dword(3).word(0)
        val file = tmp.newFile("pic.wmf").apply { writeBytes(wmf.toByteArray()) }

        val image = WmfImage(file.toURI().toURL())
        assertEquals(144f, image.scaledWidth, 0f)
        assertEquals(72f, image.scaledHeight, 0f)
        val reference = Reference()
        image.readTo(reference)
        assertEquals(144, reference.width)
        assertEquals(72, reference.height)
        // Only the middle record is collected, and its length dword is dropped, leaving just its
        // three words.
        assertEquals(listOf(0x0209, 0x00ff, 0), reference.records.single().toList())

        // Thirty zero bytes lack the signature the constructor checks for, so construction throws.
        val bad = tmp.newFile("bad.wmf").apply { writeBytes(ByteArray(30)) }
        val error = runCatching { WmfImage(bad.toURI().toURL()) }.exceptionOrNull()
        assertTrue(error is BadImageException && error.message!!.contains("is not a valid placeable windows metafile"))
    }
}
