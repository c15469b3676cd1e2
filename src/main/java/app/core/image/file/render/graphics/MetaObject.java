/*
 * Base type of MetaPen, MetaBrush and MetaFont, whose constructors set type.
 */
package app.core.image.file.render.graphics;

public class MetaObject {
    /**
     * Selects the branch in run. Values 1 to 3 must match the class cast there, and 0 is ignored.
     */
    public int type = 0;

    public int getType() {
        return type;
    }
}
