/*
 * Callers fill content through setListener, setTransition or setItem, set the column with
 * setColumn or Animator.animate and the leading with setRange, then call run. run measures every
 * item against right minus left and stacks lines downward from top. A simulated pass sets the same
 * result fields without filling placed, so it can test whether content fits before drawing.
 */
package app.core.image.file;

import java.util.ArrayList;
import java.util.List;

import app.core.image.BoundsException;
import app.core.image.LayoutChild;
import app.core.image.Transition;

/**
 * A column (left, bottom, right, top) and the content laid out in it from the top: each item takes
 * a line of leading fixed + multiplied * its height (at least its height) until the bottom is
 * reached. After run, the leading size is the y of the last line's base, the trailing size what
 * its leading left below the content, and the default margin the widest line.
 */
public class Bounds {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    public final List<LayoutChild> content = new ArrayList<>();
    /**
     * The Transition last given to setListener; it also sits in content unless it is null.
     */
    public Transition listener;
    public float fixedLeading;
    public float multipliedLeading = 1f;
    public int align = ALIGN_LEFT;
    public int gravity;
    public float left, bottom, right, top;

    /**
     * Results of the last run; setColumn resets only yLine, to top.
     */
    public float yLine;
    public float trailing;
    public float filledWidth;
    public int linesWritten;
    public boolean overflow;
    /** x, y, width, height of each placed line (only when not simulating). */
    public final List<float[]> placed = new ArrayList<>();

    public Bounds(Transition listener) {
        setListener(listener);
    }

    public static Bounds copyOf(Bounds source) {
        if (source == null) return null;
        Bounds copy = new Bounds(null);
        // Shares the content items; results and placed lines are not copied, and setColumn resets
        // yLine to top.
        copy.content.addAll(source.content);
        copy.listener = source.listener;
        copy.fixedLeading = source.fixedLeading;
        copy.multipliedLeading = source.multipliedLeading;
        copy.align = source.align;
        copy.gravity = source.gravity;
        copy.setColumn(source.left, source.bottom, source.right, source.top);
        return copy;
    }

    public void setRange(float fixedLeading, float multipliedLeading) {
        this.fixedLeading = fixedLeading;
        this.multipliedLeading = multipliedLeading;
    }

    /** Adds a line of content. */
    public void setTransition(Transition transition) {
        // Appends without changing listener.
        if (transition != null) content.add(transition);
    }

    /** Replaces the content by this line (none for null). */
    public void setListener(Transition transition) {
        // Also clears items added by setTransition and setItem.
        content.clear();
        listener = transition;
        if (transition != null) content.add(transition);
    }

    public void setItem(LayoutChild item) {
        if (item != null) content.add(item);
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getAlign() {
        return align;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    public void setColumn(float left, float bottom, float right, float top) {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
        this.yLine = top;
    }

    public void run(boolean simulate) throws BoundsException {
        float width = right - left;
        // Empty content never throws, so a zero-width empty column just resets the results.
        if (width <= 0 && !content.isEmpty()) throw new BoundsException("the column has no width");
        float y = top;
        float filled = 0;
        float lastGap = 0;
        int lines = 0;
        overflow = false;
        placed.clear();
        for (LayoutChild item : content) {
            float h = item.measureHeight(width);
            // A wider item is clipped to the column for alignment and filledWidth.
            float w = Math.min(item.measureWidth(width), width);
            // Example: height 10, fixed 2 and multiplied 1.5 give max(10, 17) = 17; fixed -5 with
            // multiplied 1 gives 10.
            float lead = Math.max(h, fixedLeading + multipliedLeading * h);
            // The first item that doesn't fit ends the pass; later, smaller items are not tried.
            if (y - lead < bottom) {
                overflow = true;
                break;
            }
            y -= lead;
            lastGap = lead - h;
            filled = Math.max(filled, w);
            lines++;
            if (!simulate) {
                // Example: left 0, width 100 and w 40 give x 30 when centered and 60 when
                // right-aligned.
                float x = align == ALIGN_CENTER ? left + (width - w) / 2 : align == ALIGN_RIGHT ? right - w : left;
                // The content sits at the top of its line; for example, top 100, lead 17 and
                // height 10 give y 83 and a placed y of 90.
                placed.add(new float[]{x, y + lastGap, w, h});
            }
        }
        // Written after an overflow too, so they describe only the lines that fit.
        yLine = y;
        trailing = lastGap;
        filledWidth = filled;
        linesWritten = lines;
    }

    public float getLeadingSize() {
        return yLine;
    }

    public float getTrailingSize() {
        return trailing;
    }

    public float getDefaultMargin() {
        return filledWidth;
    }
}
