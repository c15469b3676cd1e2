/*
 * Accumulates operators as text lines in one StringBuilder, and toString returns everything
 * written so far. depth counts the q operators not yet closed, so restoreState can refuse to write
 * an unmatched Q.
 */
package app.core.image.file;

import app.core.share.util.image.ColorTriple;

/**
 * Writes drawing operators of a page content stream (PDF syntax) into a buffer.
 */
public class Printer {
    public final StringBuilder content = new StringBuilder();
    public int depth;

    /** Saves the graphics state (q). */
    public void saveState() {
        depth++;
        content.append("q\n");
    }

    /** Restores the last saved graphics state (Q). */
    public void restoreState() {
        // Throws before writing, so the buffer never holds more Q than q.
        if (depth == 0) throw new IllegalStateException("unbalanced restore");
        depth--;
        content.append("Q\n");
    }

    /** Line join style (j): 0 miter, 1 round, 2 bevel. */
    public void setLineJoin(int lineJoin) {
        content.append(lineJoin).append(" j\n");
    }

    /** Fill color (rg). */
    public void setFillColor(ColorTriple color) {
        content.append(rgb(color)).append(" rg\n");
    }

    /** Stroke color (RG). */
    public void setStrokeColor(ColorTriple color) {
        content.append(rgb(color)).append(" RG\n");
    }

    /** Line width (w). */
    public void setLineWidth(float width) {
        content.append(num(width)).append(" w\n");
    }

    /** Dash pattern of one length and a phase (d). */
    public void setLineDash(float on, float phase) {
        // Example: setLineDash(3, 0) writes "[3] 0 d".
        content.append('[').append(num(on)).append("] ").append(num(phase)).append(" d\n");
    }

    /** Dash pattern of a dash and a gap, and a phase (d). */
    public void setLineDash(float on, float off, float phase) {
        // Example: setLineDash(18, 6, 0) writes "[18 6] 0 d".
        content.append('[').append(num(on)).append(' ').append(num(off)).append("] ").append(num(phase)).append(" d\n");
    }

    /** Solid line (an empty dash pattern) at a phase. */
    public void setLineDash(float phase) {
        content.append("[] ").append(num(phase)).append(" d\n");
    }

    /** Writes operators as they are. */
    public void printText(String literal) {
        // Nothing is checked; the caller supplies complete operators and line ends.
        content.append(literal);
    }

    @Override
    public String toString() {
        return content.toString();
    }

    private static String rgb(ColorTriple c) {
        // Each channel is divided by 255; for example, red 255, green 128 and blue 0 give "1 0.502
        // 0".
        return num(c.getRed() / 255f) + " " + num(c.getGreen() / 255f) + " " + num(c.getBlue() / 255f);
    }

    private static String num(float v) {
        // Whole values print without a decimal point, so 2.0 prints as "2". Other values get three
        // decimals with trailing zeros cut, so 0.5 prints as "0.5". Locale.ROOT keeps the point as
        // the separator.
        if (v == Math.rint(v)) return Long.toString((long) v);
        String s = String.format(java.util.Locale.ROOT, "%.3f", v);
        while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        return s;
    }
}
