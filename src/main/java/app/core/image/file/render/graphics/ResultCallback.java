package app.core.image.file.render.graphics;

/**
 * A point of the drawing.
 */
public class ResultCallback {
    public int x;
    public int y;

    public ResultCallback(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
