/*
 * Writes objects into a Context. encode takes the next number and stores the object under it. save
 * and writeObject store under a number the caller already holds, and allocateLength reserves a
 * number with nothing stored yet. Storing to a number already in use replaces the previous object.
 */
package app.core.share.util.image.file;

/**
 * Writes objects into a context under their numbers.
 */
public class ImageSaver {
    public final Context context;

    public ImageSaver(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Attribute createAttribute() {
        return context.createAttribute();
    }

    /** Adds the object under a new number; build() gives its reference. */
    public Entry encode(Attachment object) {
        Attribute attribute = createAttribute();
        // Stored before returning, so the reference resolves right away.
        context.putObject(attribute.number, object);
        return new Entry(attribute);
    }

    public void save(Layer layer, Attribute attribute) {
        context.putObject(attribute.number, layer);
    }

    public int allocateLength() {
        // Only advances the counter; until the caller stores something under this number, it
        // resolves to null.
        return context.nextNumber();
    }

    public void writeObject(Attachment object, int number) {
        context.putObject(number, object);
    }

    public void replaceObject(StreamObject object, int number) {
        context.putObject(number, object);
    }

    public static final class Entry {
        public final Attribute attribute;

        Entry(Attribute attribute) {
            this.attribute = attribute;
        }

        public Attribute build() {
            return attribute;
        }
    }
}
