package app.core.image.file.render.graphics;

/**
 * A font (type 3): its height and face name.
 */
public class Continuation extends DeleteConfirmDialog {
    public int height = 12;
    public String face = "Helvetica";

    public Continuation() {
        type = 3;
    }

    public Continuation(int height, String face) {
        this();
        this.height = height;
        this.face = face;
    }
}
