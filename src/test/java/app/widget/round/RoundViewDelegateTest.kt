/*
 * Checks that RoundViewDelegate reads its rv_ attributes into fields and builds the view's
 * background from them. The attributes are given as raw strings, and "px" dimensions come through
 * unscaled. The first test checks the shape, ripple and per-corner radii after updateBackground.
 * The second checks that gradient colours produce a state list, and that setCornerRadius converts
 * dp and rebuilds the background.
 */
package app.widget.round

import android.app.Application
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.zj.magnifier.moremultiple.AppTestRunner
import com.zj.magnifier.moremultiple.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class RoundViewDelegateTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun buildsTheBackgroundFromItsAttributes() {
        // "12px" is already in pixels, so cornerRadius reads back as 12 with no density scaling.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.rv_backgroundColor, "#ff0000")
            .addAttribute(R.attr.rv_backgroundPressColor, "#00ff00")
            .addAttribute(R.attr.rv_cornerRadius, "12px")
            .addAttribute(R.attr.rv_cornerRadius_TL, "3px")
            .addAttribute(R.attr.rv_strokeWidth, "2px")
            .addAttribute(R.attr.rv_strokeColor, "#0000ff")
            .addAttribute(R.attr.rv_isSelectable, "true")
            .build()
        val view = View(app)
        val delegate = RoundViewDelegate(view, app, attrs)
        assertEquals(0xffff0000.toInt(), delegate.backgroundColor)
        assertEquals(0xff00ff00.toInt(), delegate.pressedColor)
        assertEquals(12, delegate.cornerRadius)
        assertEquals(3, delegate.topLeftRadius)
        assertEquals(2, delegate.strokeWidth)
        assertTrue(delegate.isSelectable)
        // These two fields were not set, so the assertions pin their defaults.
        assertFalse(delegate.isClipped)
        assertTrue(delegate.useGradient)

        // With a press colour set, the background becomes a RippleDrawable whose layer 0 is the
        // shape.
        delegate.updateBackground()
        val ripple = view.background as RippleDrawable
        val shape = ripple.getDrawable(0) as GradientDrawable
        assertEquals(0xffff0000.toInt(), shape.color!!.defaultColor)
        // a corner of its own wins over the common radius
        assertEquals(listOf(3f, 3f, 0f, 0f, 0f, 0f, 0f, 0f), shape.cornerRadii!!.toList())
    }

    @Test
    fun gradientColorsGiveAStateListAndRadiusIsSetInDp() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.rv_gradientStartColor, "#ff0000")
            .addAttribute(R.attr.rv_gradientEndColor, "#0000ff")
            .build()
        val view = View(app)
        val delegate = RoundViewDelegate(view, app, attrs)
        // The value is in dp: it is stored as dp2px(10), and the background is rebuilt at once as
        // a StateListDrawable.
        delegate.setCornerRadius(10)
        assertTrue(view.background is StateListDrawable)
        assertEquals(delegate.dp2px(10f), delegate.cornerRadius)
        assertEquals(delegate.cornerRadius.toFloat(), delegate.normalDrawable.cornerRadius, 0f)
        // The gradient runs from the start colour to the end colour.
        assertEquals(listOf(0xffff0000.toInt(), 0xff0000ff.toInt()), delegate.normalDrawable.colors!!.toList())
    }
}
