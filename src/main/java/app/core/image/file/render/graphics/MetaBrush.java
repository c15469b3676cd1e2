/*
 * Holds a brush style code and color; MetaState.run fills with this color for code 0, with its own
 * base color for code 2, and writes nothing for other codes.
 */
package app.core.image.file.render.graphics;

import app.core.share.util.image.ColorTriple;

/**
 * A brush (type 2): style code (0 solid, 1 none, 2 hatched) and color.
 */
public class MetaBrush extends MetaObject {
    public int code = 0;
    public ColorTriple value = ColorTriple.FIRST;

    public MetaBrush() {
        type = 2;
    }

    public MetaBrush(int code, ColorTriple value) {
        this();
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public ColorTriple getValue() {
        return value;
    }
}
