/*
 * Base of PenRecord and BrushRecord, whose constructors set layoutType.
 */
package app.core.image.file.format.block;

/**
 * A metafile object read from a record; layoutType tells pens (1) from brushes (2).
 */
public class RecordObject {
	public int layoutType = 0;

	public int getLayoutType() {
		return layoutType;
	}
}
