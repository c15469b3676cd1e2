/*
 * Reads a brush record's index and color from a RecordReader into public fields, with layoutType 2
 * set at construction.
 */
package app.core.image.file.format.block;

import app.core.share.util.image.ColorTriple;
import java.io.IOException;

public class BrushRecord extends RecordObject {
	public int first = 0;
	/**
	 * Kept until parse replaces it.
	 */
	public ColorTriple triple = ColorTriple.FIRST;
	
	public BrushRecord() {
		layoutType = 2;
	}
	
	public int getFirst() {
		return first;
	}
	
	public ColorTriple getTriple() {
		return triple;
	}
	
	/**
	 * Calls follow the stream layout: index, colors, then the trailing index; reordering them
	 * changes which value each field gets.
	 */
	public void parse(RecordReader buffer) throws IOException {
		first = buffer.readIndex();
		// Reads four bytes, the last of them skipped.
		triple = buffer.readColors();
		// trailing index is read but not kept
		buffer.readIndex();
	}
}
