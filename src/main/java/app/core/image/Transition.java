/*
 * Wraps one TransitionState and reports its size for a column, shrinking width and height by the
 * same factor from scaleFor.
 */
package app.core.image;

/**
 * One line of content built from a placed measurable.
 */
public class Transition implements LayoutChild {
    public final TransitionState state;

    public Transition(TransitionState state) {
        this.state = state;
    }

    /** Content wider than the column is scaled down to it unless it is fixed (not animated). */
    public float scaleFor(float availableWidth) {
        float width = state.measurable.getWidth() + state.offsetX;
        // Example: width 300 plus offsetX 0 in a 150 column gives 0.5; content that is not
        // animated stays at 1.
        if (state.measurable.isAnimated() && width > availableWidth && width > 0) return availableWidth / width;
        return 1f;
    }

    @Override
    public float measureWidth(float availableWidth) {
        return (state.measurable.getWidth() + state.offsetX) * scaleFor(availableWidth);
    }

    @Override
    public float measureHeight(float availableWidth) {
        float height = state.measurable.getHeight() * scaleFor(availableWidth);
        // Only a positive offsetY adds height.
        return state.changeLeading ? height + Math.max(0, state.offsetY) : height;
    }
}
