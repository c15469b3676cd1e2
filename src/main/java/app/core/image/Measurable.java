/*
 * Scales a natural width and height by percent; Transition reads the scaled size and the animated
 * flag to fit a line.
 */
package app.core.image;

/**
 * Content of a fixed natural size, shown at a percentage of it.
 */
public class Measurable {
    public float naturalWidth;
    public float naturalHeight;
    /**
     * 100 keeps the natural size; values are not clamped.
     */
    public float percent = 100f;
    public boolean animated = true;

    public Measurable(float naturalWidth, float naturalHeight) {
        this.naturalWidth = naturalWidth;
        this.naturalHeight = naturalHeight;
    }

    /** A copy, or null for null. */
    public static Measurable copyOf(Measurable m) {
        if (m == null) return null;
        // Copies all four fields, so the copy changes independently of m.
        Measurable copy = new Measurable(m.naturalWidth, m.naturalHeight);
        copy.percent = m.percent;
        copy.animated = m.animated;
        return copy;
    }

    /** Whether the content may be scaled down to fit its line. */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public float getWidth() {
        // Example: natural width 200 at percent 50 gives 100.
        return naturalWidth * percent / 100f;
    }

    public float getHeight() {
        return naturalHeight * percent / 100f;
    }
}
