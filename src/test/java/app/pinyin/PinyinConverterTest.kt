/*
 * Checks that PinyinConverter spells each Chinese character in upper-case pinyin and returns other
 * characters unchanged. isChinese separates the two cases, and getIndex looks up a character's
 * position in the spelling tables.
 */
package app.pinyin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PinyinConverterTest {
    @Test
    fun convertsChineseAndKeepsOtherCharacters() {
        // Conversion is per character, so "A" and "1" come back as one-character strings.
        val spelled = "放大镜A1".map { PinyinConverter.toPinyin(it) }
        assertEquals(listOf("FANG", "DA", "JING", "A", "1"), spelled)
        // U+3007, outside the main CJK block, is handled and spelled "LING".
        assertEquals("LING", PinyinConverter.toPinyin('\u3007'))
        assertTrue(PinyinConverter.isChinese('中'))
        assertFalse(PinyinConverter.isChinese('a'))
        // the last character of the range uses the third table
        assertTrue(PinyinConverter.getIndex('\u9F99') > 0)
    }
}
