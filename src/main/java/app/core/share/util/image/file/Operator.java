/*
 * Form description that build turns into a form stream from a box, an optional matrix and content
 * bytes. The changed flag starts true and stays true until markSaved, which lets the caller write
 * only new or altered forms.
 */
package app.core.share.util.image.file;

/**
 * A form to be drawn in place of an object: its box, matrix and content, rebuilt when changed.
 */
public class Operator {
    public final int objectNumber;
    public float[] bbox;
    public ElementList matrix;
    public byte[] content;
    public boolean changed;

    public Operator(int objectNumber, float[] bbox, ElementList matrix, byte[] content) {
        this.objectNumber = objectNumber;
        this.bbox = bbox;
        this.matrix = matrix;
        this.content = content;
        // A new operator counts as changed until markSaved is called.
        this.changed = true;
    }

    public float[] getBBox() {
        return bbox;
    }

    public ElementList getMatrix() {
        return matrix;
    }

    public int getObjectNumber() {
        return objectNumber;
    }

    public boolean isChanged() {
        return changed;
    }

    public void markSaved() {
        changed = false;
    }

    /** The form object to write. */
    public StreamObject build(Context context) {
        StreamObject form = new StreamObject(content);
        form.put(NodeKey.TYPE, NodeKey.XOBJECT);
        form.put(NodeKey.SUBTYPE, NodeKey.FORM);
        // bbox must hold at least four numbers, because ByteSource reads indexes 0 to 3.
        form.put(NodeKey.BBOX, new ByteSource(bbox));
        // A null matrix leaves the MATRIX entry out of the form.
        if (matrix != null) form.put(NodeKey.MATRIX, matrix);
        return form;
    }
}
