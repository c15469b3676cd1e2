/*
 * Parses a placeable metafile stream into a Reference through WmfReader's little-endian reads.
 * read() checks the first 32-bit value against a fixed constant, skips the rest of the 22-byte
 * placeable header, then skips the standard header using its own size. Each record that follows is
 * added until a zero function code or the end of input.
 */
package app.core.share.util.image.file.codec.wmf;

import java.io.IOException;
import java.io.InputStream;

import app.core.share.util.image.BadRecordException;
import app.core.share.util.image.file.Reference;

/**
 * Reads the records of a placeable metafile (after its 22-byte placeable header and the standard
 * header) into a reference.
 */
public class WmfParser {
	public final WmfReader in;
	public final Reference reference;

	public WmfParser(InputStream in, Reference reference) {
		this.in = new WmfReader(in);
		this.reference = reference;
	}

	public void read() throws IOException, BadRecordException {
		if (in.readHeader() != 0x9AC6CDD7) throw new BadRecordException("not a placeable metafile");
		in.skip(18);
		// standard header: type, header size in words, version, size, object count, max record, unused
		in.readWord();
		int headerWords = in.readWord();
		// headerWords counts 16-bit words, and two words have already been read; a 9-word header
		// skips 14 bytes.
		in.skip(headerWords * 2 - 4);
		while (true) {
			int size;
			try {
				// End of input where a record's size would start ends the loop quietly. End of
				// input inside a record propagates as EOFException.
				size = in.readHeader();
			} catch (java.io.EOFException e) {
				break;
			}
			int function = in.readWord();
			if (function == 0) break;
			if (size < 3) throw new BadRecordException("bad record size " + size);
			// size counts words including the two size words and the function word, so size 5
			// leaves 2 parameters. Sizes below 3, and 32-bit sizes with the top bit set (which
			// read as negative), are rejected.
			int[] params = new int[size - 3];
			for (int i = 0; i < params.length; i++) params[i] = in.readWord();
			reference.addRecord(function, params);
		}
	}
}
