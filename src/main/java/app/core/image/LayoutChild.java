/*
 * Implemented by Transition, BaseDialog and Wrapper; Bounds.run calls both measures for each item.
 */
package app.core.image;

/**
 * Content that can be placed in a column of the given width.
 */
public interface LayoutChild {
    float measureWidth(float availableWidth);

    float measureHeight(float availableWidth);
}
