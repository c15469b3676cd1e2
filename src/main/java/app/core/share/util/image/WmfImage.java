/*
 * Reads a placeable Windows metafile in two passes. The constructor's parse checks the header and
 * derives the page size in points from the bounding box and the units per inch. Later, readTo
 * reopens the source and streams the records into a Reference through WmfParser. Each pass opens
 * its own stream, from the stored bytes or else from the URL, and closes it in finally, so a URL
 * is fetched once per pass. parse must run first, because readTo takes the size that parse stored.
 */
package app.core.share.util.image;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import app.core.share.util.image.file.Reference;
import app.core.share.util.image.file.codec.wmf.WmfParser;
import app.core.share.util.image.file.codec.wmf.WmfReader;
import app.core.share.util.image.i18n.Messages;

/**
 * Placeable Windows metafile image.
 */
public class WmfImage extends UrlImage {
	/**
	 * Create the image from a {@link URL}.
	 * @throws IOException if file reading or parsing exceptions occur.
	 */
    public WmfImage(URL url) throws BadImageException, IOException {
		// The parent constructor sets url and data before parse reads from them.
		super(url);
		// Runs inside the constructor, so a wrong header makes construction itself fail with
		// BadImageException.
		parse();
	}
	
	/**
	 * Read the rest parts of the WMF image then fill the items to the 
	 * {@link Reference}.
	 * @throws IOException if file reading exceptions occur.
	 */
	public void readTo(Reference reference)
	throws IOException, BadRecordException {
		// Sets the URL first and then the rounded size from parse, before any record reaches the
		// reference.
		prepare(reference);
		reference.setStartOffset(getStartOffset());
		reference.setEndOffset(getEndOffset());
		
		InputStream is = null;
		try {
		    // Stored bytes take priority over the URL, and the stream is closed even when reading
		    // throws.
		    if (this.data == null)
		        is = this.url.openStream();
		    else
		        is = new ByteArrayInputStream(this.data);
			// The stream is fresh, so the parser starts at the first byte of the file.
			new WmfParser(is, reference).read();
		} finally {
			if(is != null) {
				is.close();
			}
		}
	}
	
	/**
	 * Parse the WMF image to generate image information.
	 * @throws IOException if file reading or parsing exceptions occur.
	 */
	public final void parse()
	throws BadImageException, IOException {
		// Set before the stream is opened, so these values stay in place even when parsing throws.
		this.formatVersion = 35;
		this.formatRevision = 6;
		
		InputStream is = null;
		try {
            String title = null;
		    if (this.data == null) {
	            is = this.url.openStream();
	            title = this.url.toString();
		    } else {
                is = new ByteArrayInputStream(this.data);
                // Used only in the error message when the header check fails.
                title = "Byte array";
		    }
			WmfReader reader = new WmfReader(is);
			// placeable metafile signature
			if(reader.readHeader() != 0x9AC6CDD7) {
				throw new BadImageException(
						Messages.getMessage("1.is.not.a.valid.placeable.windows.metafile",
								title));
			}
			// Skips one word that comes before the bounding box.
			reader.readWord();
			// The bounding box is read as four ints in left, top, right, bottom order. Only the
			// differences are used, so the box's origin does not affect the size.
			int left = reader.readInt();//Left
			int top = reader.readInt();//Top
			int right = reader.readInt();//Right
			int bottom = reader.readInt();//Bottom
			int inch = reader.readWord();//Inch
			// Both resolutions are fixed at 72, which matches the point unit of the scaled size.
			dpiX = 72;
			dpiY = 72;
			// The size in points is the extent divided by units per inch, times 72, e.g. 1440
			// units at 1440 per inch gives 72. The division is in float, so an inch of 0 gives
			// Infinity or NaN.
			setHeightInch(scaledHeight = (bottom - top) / (float) inch * 72.0F);
			setWidthInch(scaledWidth = (right - left) / (float) inch * 72.0F);
		} finally {
			if(is != null) {
				is.close();
			}
			// Offsets are set in finally, so they are recorded even when parsing fails.
			this.startOffset = getStartOffset();
			this.endOffset = getEndOffset();
		}
	}
}
