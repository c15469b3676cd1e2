/*
 * Measures its rows like a column, with the widest row as width and the summed height, and carries
 * an enabled flag that measuring never reads.
 */
package app.core.image.file;

import java.util.ArrayList;
import java.util.List;

import app.core.image.LayoutChild;

/**
 * Rows placed one below the other; enabled lets a row move whole to the next column.
 */
public class Wrapper implements LayoutChild {
    public final List<LayoutChild> rows = new ArrayList<>();
    public boolean enabled = true;

    public Wrapper() {
    }

    public Wrapper(Wrapper copy) {
        // Shares the row objects with copy but not the list, so adding rows to one leaves the
        // other unchanged.
        rows.addAll(copy.rows);
        enabled = copy.enabled;
    }

    public void add(LayoutChild row) {
        rows.add(row);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public float measureWidth(float availableWidth) {
        // An empty wrapper measures 0 by 0.
        float max = 0;
        for (LayoutChild row : rows) max = Math.max(max, row.measureWidth(availableWidth));
        return max;
    }

    @Override
    public float measureHeight(float availableWidth) {
        float sum = 0;
        for (LayoutChild row : rows) sum += row.measureHeight(availableWidth);
        return sum;
    }
}
