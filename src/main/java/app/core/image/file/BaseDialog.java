/*
 * Stacks its items in one column: its width is the widest item and its height the sum, both 0 when
 * it is empty.
 */
package app.core.image.file;

import java.util.ArrayList;
import java.util.List;

import app.core.image.LayoutChild;

/**
 * A block of items placed one below the other.
 */
public class BaseDialog implements LayoutChild {
    /**
     * getItems returns this same list, so edits made through it change what is measured.
     */
    public final List<LayoutChild> items = new ArrayList<>();

    public void add(LayoutChild item) {
        items.add(item);
    }

    public List<LayoutChild> getItems() {
        return items;
    }

    @Override
    public float measureWidth(float availableWidth) {
        float max = 0;
        for (LayoutChild item : items) max = Math.max(max, item.measureWidth(availableWidth));
        return max;
    }

    @Override
    public float measureHeight(float availableWidth) {
        float sum = 0;
        for (LayoutChild item : items) sum += item.measureHeight(availableWidth);
        return sum;
    }
}
