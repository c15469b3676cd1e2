/*
 * Holds a node's box and per-side border widths as public fields that callers may also write
 * directly. The side getters check the priority bits first, then the side's own width, then
 * borderWidth.
 */
package app.core.image;

/**
 * A rectangle (lower-left corner x, y and its width and height) with borders: borderWidth on the
 * sides whose bits are set in priority (TOP 1, BOTTOM 2, LEFT 4, RIGHT 8); a side width set with
 * setSideWidth replaces borderWidth on that side.
 */
public class BaseNode {
    public static final int TOP = 1;
    public static final int BOTTOM = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;

    public float x;
    public float y;
    public float width;
    public float height;
    public float borderWidth;
    public int priority;
    /**
     * Slots are in TOP, BOTTOM, LEFT, RIGHT order; a negative entry means that side uses
     * borderWidth.
     */
    public float[] sideWidths = {-1f, -1f, -1f, -1f};

    public BaseNode(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void copyBase(BaseNode other) {
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
        borderWidth = other.borderWidth;
        priority = other.priority;
        // Cloned, so a later setSideWidth on either node leaves the other alone.
        sideWidths = other.sideWidths.clone();
    }

    /** Right edge. */
    public float getParentWidth() {
        return x + width;
    }

    /** Left edge. */
    public float getMinSize() {
        return x;
    }

    /** Top edge. */
    public float getAvailableHeight() {
        return y + height;
    }

    /** Moves the bottom edge, keeping the top. */
    public void setComputedSize(float bottom) {
        // Example: y 10 and height 20 (top 30) with bottom 5 give y 5 and height 25; a bottom
        // above the top gives a negative height.
        float top = y + height;
        y = bottom;
        height = top - bottom;
    }

    public float getSizeField() {
        return height;
    }

    /** Whether any side has its own width. */
    public boolean hasRightGap() {
        for (float w : sideWidths) if (w >= 0) return true;
        return false;
    }

    public void setSideWidth(int side, float width) {
        sideWidths[index(side)] = width;
    }

    private static int index(int side) {
        // Any value other than TOP, BOTTOM or LEFT, combined bits included, maps to the RIGHT
        // slot.
        switch (side) {
            case TOP: return 0;
            case BOTTOM: return 1;
            case LEFT: return 2;
            default: return 3;
        }
    }

    private float side(int side) {
        // Example: priority 5 (TOP and LEFT), borderWidth 2 and a LEFT width of 0 give top 2, left
        // 0, and 0 for bottom and right.
        if ((priority & side) == 0) return 0f;
        float own = sideWidths[index(side)];
        return own >= 0 ? own : borderWidth;
    }

    public float getTopBase() {
        return side(TOP);
    }

    public float getBottomBase() {
        return side(BOTTOM);
    }

    public float getLeftBase() {
        return side(LEFT);
    }

    public float getRightBase() {
        return side(RIGHT);
    }
}
