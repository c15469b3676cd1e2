/*
 * Base value type that answers false to every kind test. Subclasses override the test that fits
 * them, e.g. Layer overrides isSingle and ElementList overrides isList.
 */
package app.core.share.util.image.file;

/**
 * A value of the object tree: a name, number, literal, list, layer (dictionary) or reference.
 */
public abstract class Attachment implements DirectObject {
    /** True for layers (dictionaries). */
    public boolean isSingle() {
        return false;
    }

    /** True for element lists (arrays). */
    public boolean isList() {
        return false;
    }

    @Override
    public boolean isStream() {
        return false;
    }
}
