/*
 * Holds a font height and face name; MetaState.run only makes it the current font.
 */
package app.core.image.file.render.graphics;

/**
 * A font (type 3): its height and face name.
 */
public class MetaFont extends MetaObject {
    public int height = 12;
    public String face = "Helvetica";

    public MetaFont() {
        type = 3;
    }

    public MetaFont(int height, String face) {
        this();
        this.height = height;
        this.face = face;
    }
}
