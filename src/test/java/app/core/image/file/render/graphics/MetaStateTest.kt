/*
 * Tests MetaState's stage stack and its drawing objects. Each saved stage writes q and each popped
 * stage writes Q, and a pop restores the saved colour. Added pens, brushes and fonts fill slots;
 * run writes their operators and selects them.
 */
package app.core.image.file.render.graphics

import app.core.image.file.Printer
import app.core.share.util.image.ColorTriple
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class MetaStateTest {
    @Test
    fun undoStackRestoresTheOldestPoppedStage() {
        val state = MetaState()
        val printer = Printer()
        state.setCurColor(1)
        state.addBackStage(printer)
        state.setCurColor(2)
        state.addBackStage(printer)
        state.setCurColor(3)
        state.addBackStage(printer)
        state.setCurColor(4)
        // The three stages hold colours 1, 2 and 3; the current colour 4 is not saved.
        assertEquals(3, state.backstack.size)

        // keep one stage: pops two, the state is the older of them
        state.onKeyback(1, printer)
        assertEquals(1, state.backstack.size)
        assertEquals(2, state.getCurColor())
        assertEquals("q\nq\nq\nQ\nQ\n", printer.toString())
        // A negative count empties the stack, leaving the colour of the oldest stage.
        state.onKeyback(-5, printer)
        assertEquals(0, state.backstack.size)
        assertEquals(1, state.getCurColor())
    }

    @Test
    fun selectedObjectsWriteTheirOperators() {
        val state = MetaState()
        val printer = Printer()
        state.setAnchorAngle(2f)
        state.setAmount(4)
        state.addFunction(MetaPen(3, ColorTriple(255, 0, 0), 6))
        state.addFunction(MetaBrush(0, ColorTriple(0, 0, 255)))
        state.addFunction(MetaPen(5, ColorTriple.SECOND, 1))
        // Running the slots writes the red pen's colour, width and dash, then the blue brush; the
        // third pen adds no text.
        state.run(0, printer)
        state.run(1, printer)
        state.run(2, printer)
        assertEquals("1 0 0 RG\n3 w\n[9 6 3 6]0 d\n0 0 1 rg\n", printer.toString())
        // the last pen run is the selected one, even one that draws nothing
        assertEquals(5, state.getPen().getSubType())

        // a freed slot is skipped by run and filled by the next addFunction
        state.removeFunction(1)
        state.run(1, printer)
        val font = MetaFont(20, "Song")
        state.addFunction(font)
        // The font takes the freed slot 1 rather than a new one.
        assertSame(font, state.lstSet[1])
        state.run(1, printer)
        assertSame(font, state.getFont())

        // A second startWalk leaves walk mode on, and the output ends with the brush's colour and
        // a 0 j line.
        state.startWalk(printer)
        state.startWalk(printer)
        assertTrue(state.isWalk)
        assertTrue(printer.toString().endsWith("0 0 1 rg\n0 j\n"))
    }
}
