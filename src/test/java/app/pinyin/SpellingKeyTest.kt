/*
 * Checks toSpelling against the real pinyin tables inside the app's test runner.
 */
package app.pinyin

import app.permission.util.toSpelling
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.closeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The app reaches the converter through toSpelling (the search/sort key of a record title). */
@RunWith(AppTestRunner::class)
class SpellingKeyTest {
    @After
    fun tearDown() = closeApp()

    @Test
    fun titleBecomesItsLowerCasePinyin() {
        // The spellings of the characters are joined and lower-cased, and the digit is kept, so
        // "放大镜2" gives "fangdajing2".
        assertEquals("fangdajing2", toSpelling("放大镜2"))
        assertEquals("abc", toSpelling("ABC"))
    }
}
