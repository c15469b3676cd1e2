/*
 * Holds a pen style, color and moveX; MetaState.run turns the style into a dash pattern and moveX
 * into a line width scaled by anchorAngle over amount.
 */
package app.core.image.file.render.graphics;

import app.core.share.util.image.ColorTriple;

/**
 * A pen (type 1): style (0 solid, 1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot, 5 none), color and
 * width.
 */
public class MetaPen extends MetaObject {
    public int subType = 0;
    public ColorTriple value = ColorTriple.SECOND;
    public int moveX = 1;

    public MetaPen() {
        type = 1;
    }

    public MetaPen(int subType, ColorTriple value, int moveX) {
        // this() runs first, so type is 1 before the fields are set.
        this();
        this.subType = subType;
        this.value = value;
        this.moveX = moveX;
    }

    public int getSubType() {
        return subType;
    }

    public ColorTriple getValue() {
        return value;
    }

    public int getMoveX() {
        return moveX;
    }
}
