package app.pinyin

import app.permission.util.toSpelling
import org.junit.Assert.assertEquals
import org.junit.Test

/** The app reaches the converter through toSpelling (the search/sort key of a record title). */
class SpellingKeyTest {
    @Test
    fun titleBecomesItsLowerCasePinyin() {
        assertEquals("fangdajing2", toSpelling("放大镜2"))
        assertEquals("abc", toSpelling("ABC"))
    }
}
