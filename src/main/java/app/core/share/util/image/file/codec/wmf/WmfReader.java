/*
 * Reads little-endian values one byte at a time. length counts every byte consumed, including
 * skipped ones.
 */
package app.core.share.util.image.file.codec.wmf;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the little-endian values of a Windows metafile.
 */
public class WmfReader {
	public final InputStream in;
	public int length;

	public WmfReader(InputStream in) {
		this.in = in;
	}

	public int readByte() throws IOException {
		int b = in.read();
		if (b < 0) throw new EOFException();
		++length;
		return b;
	}

	/** Unsigned 16-bit value. */
	public int readWord() throws IOException {
		int low = readByte();
		// Bytes 0x34 then 0x12 give 0x1234.
		return low | (readByte() << 8);
	}

	/** Signed 16-bit value. */
	public int readInt() throws IOException {
		// The cast to short turns 0xFFFF into -1.
		return (short) readWord();
	}

	/** 32-bit value. */
	public int readHeader() throws IOException {
		int low = readWord();
		// Shifting the high word by 16 can set the sign bit, so values from 0x80000000 upward come
		// back negative.
		return low | (readWord() << 16);
	}

	public void skip(int bytes) throws IOException {
		while (bytes-- > 0) readByte();
	}
}
