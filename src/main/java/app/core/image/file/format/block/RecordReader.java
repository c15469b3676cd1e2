/*
 * Pulls bytes from the stream one at a time and throws EOFException at its end, so a short record
 * fails instead of yielding partial values.
 */
package app.core.image.file.format.block;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import app.core.share.util.image.ColorTriple;

/**
 * Reads the little-endian values of metafile records.
 */
public class RecordReader {
	public final InputStream in;

	public RecordReader(InputStream in) {
		this.in = in;
	}

	private int readByte() throws IOException {
		int b = in.read();
		if (b < 0) throw new EOFException();
		return b;
	}

	/** Unsigned 16-bit value. */
	public int readIndex() throws IOException {
		int low = readByte();
		// Low byte first: bytes 0x34, 0x12 give 0x1234.
		return low | (readByte() << 8);
	}

	/** Signed 16-bit value. */
	public int readCount() throws IOException {
		return (short) readIndex();
	}

	/** A color stored as red, green, blue and one unused byte. */
	public ColorTriple readColors() throws IOException {
		int red = readByte();
		int green = readByte();
		int blue = readByte();
		// The fourth byte is read only to keep the stream aligned for the next value.
		readByte();
		return new ColorTriple(red, green, blue);
	}
}
