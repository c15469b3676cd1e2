/*
 * Holds a mutable pair of integer drawing coordinates, x and y.
 */
package app.core.image.file.render.graphics;

/**
 * A point of the drawing.
 */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
