/*
 * Reads a pen record's index, signed count and color from a RecordReader into public fields, with
 * layoutType 1 set at construction.
 */
package app.core.image.file.format.block;

import app.core.share.util.image.ColorTriple;
import java.io.IOException;

public class PenRecord extends RecordObject {
	public int first = 0;
	/**
	 * These defaults hold until read replaces them.
	 */
	public int second = 1;
	public ColorTriple triple = ColorTriple.SECOND;
	public PenRecord(){
		layoutType = 1;
	}
	public int getFirst() {
		return first;
	}
	
	public ColorTriple getTriple() {
		return triple;
	}

	public int getSecond() {
		return second;
	}
	
	/**
	 * Calls follow the stream layout: index, count, an unkept index, then colors; reordering them
	 * would misassign every later field.
	 */
	public void read(RecordReader buffer) throws IOException {
		first = buffer.readIndex();
		// Signed, so bytes 0xFF, 0xFF read as -1.
		second = buffer.readCount();
		// this index is read but not kept
		buffer.readIndex();
		triple = buffer.readColors();
	}
}
