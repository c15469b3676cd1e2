/*
 * Final fields tie one Measurable to its offsets for Transition to measure; the Measurable itself
 * stays mutable.
 */
package app.core.image;

/**
 * A measurable placed with an offset; changeLeading makes its line as high as the content.
 */
public class TransitionState {
    public final Measurable measurable;
    /**
     * offsetX widens the line; offsetY counts only with changeLeading.
     */
    public final int offsetX;
    public final int offsetY;
    public final boolean changeLeading;

    public TransitionState(Measurable measurable, int offsetX, int offsetY, boolean changeLeading) {
        this.measurable = measurable;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.changeLeading = changeLeading;
    }
}
