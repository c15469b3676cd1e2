/*
 * Checks how FlexNode sizes its content. A measured image is scaled to the node's width less
 * margins, and a quarter turn swaps which side is fitted. Column content is counted from the top,
 * and a copy keeps the bounds but not the attachments.
 */
package app.core.image.file

import app.core.image.Measurable
import org.junit.Assert.assertEquals
import org.junit.Test

class FlexNodeTest {
    /**
     * Sets position and size in one chained call.
     */
    private fun FlexNode.place(x: Float, y: Float, w: Float, h: Float) = apply {
        this.x = x; this.y = y; width = w; height = h
    }

    @Test
    fun measuredContentIsScaledToTheWidth() {
        val image = Measurable(100f, 50f)
        val node = FlexNode(image, true).place(0f, 0f, 200f, 500f)
        // margins are half the 0.5 border: the image takes 199.5 of 200 points
        val size = node.computeSize()
        assertEquals(199.5f, image.width, 0.001f)
        // The 100 × 50 image scales by 199.5/100, so its height becomes 99.75, and adding 0.5 of
        // margins gives 100.25.
        assertEquals(99.75f + 0.5f, size, 0.001f)
        // The node moves so its content ends at the bottom of the 500-point area: 500 − 100.25.
        assertEquals(500f - 100.25f, node.y, 0.001f)

        // A basis, and later an explicit size, replaces the measured size.
        node.setBasis(150f)
        assertEquals(150f, node.computeSize(), 0.001f)
        node.setSize(80f)
        assertEquals(80f, node.computeSize(), 0.001f)
    }

    @Test
    fun aQuarterTurnNotTheIndexSwapsTheMeasuredAxes() {
        // an unrotated node at index 90 fits the image's width, as at any index
        val image = Measurable(100f, 50f)
        FlexNode(image, true).place(0f, 0f, 200f, 500f).apply { index = 90 }.computeSize()
        assertEquals(199.5f, image.width, 0.001f)
        // turned by 90 degrees, its height lies along the width
        val turned = Measurable(100f, 50f)
        FlexNode(turned, true).place(0f, 0f, 200f, 500f).apply { rotation = 90 }.computeSize()
        assertEquals(199.5f, turned.height, 0.001f)
    }

    @Test
    fun columnContentIsLaidOutFromTheTop() {
        val node = FlexNode(Measurable(40f, 30f), false).place(10f, 0f, 100f, 300f)
        node.setMargins(2f)
        // one 30-point line under a 2-point top margin, plus the 2-point bottom margin
        assertEquals(34f, node.computeSize(), 0.001f)

        node.visible = true
        node.priority = 15
        node.borderWidth = 4f
        assertEquals(4f, node.getTop(), 0.001f)
        node.setSideWidth(app.core.image.BaseNode.TOP, 6f)
        assertEquals(8f, node.getTop(), 0.001f)

        // The copy has equal content bounds but its own attachment map.
        val copy = FlexNode(node)
        assertEquals(node.bounds.content, copy.bounds.content)
        copy.putAttachment(NodeKey("Alt"), Attachment("photo"))
        assertEquals(null, node.getAttachment(NodeKey("Alt")))
    }
}
