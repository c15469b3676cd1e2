/*
 * Holds what a metafile parser produces: the source URL, a width and height, and one int array per
 * record. setStartOffset stores width and setEndOffset stores height. WmfParser calls addRecord in
 * file order, so records keeps that order.
 */
package app.core.share.util.image.file;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * What a metafile image is drawn into: its size in points and the records read.
 */
public class Reference {
    public URL source;
    public int width;
    public int height;
    public final List<int[]> records = new ArrayList<>();

    public void setSource(URL source) {
        this.source = source;
    }

    public void setStartOffset(int width) {
        this.width = width;
    }

    public void setEndOffset(int height) {
        this.height = height;
    }

    /** One record: its function code first, then the parameter words. */
    public void addRecord(int function, int[] params) {
        // The parameters are copied in after the function code, so later changes to params do not
        // reach the stored record; function 7 with params {1, 2} is stored as {7, 1, 2}.
        int[] record = new int[params.length + 1];
        record[0] = function;
        System.arraycopy(params, 0, record, 1, params.length);
        records.add(record);
    }
}
