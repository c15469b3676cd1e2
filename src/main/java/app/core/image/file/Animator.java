/*
 * Example: left 10 and right 5 set both sides to 10, a zero-width column that makes Bounds.run
 * throw if it holds content.
 */
package app.core.image.file;

/**
 * Sets the column of a bounds; an inverted side collapses to the other.
 */
public final class Animator {
    private Animator() {
    }

    public static void animate(Bounds bounds, float left, float bottom, float right, float top) {
        if (left > right) right = left;
        if (bottom > top) top = bottom;
        bounds.setColumn(left, bottom, right, top);
    }
}
