/*
 * Abstract serializable item identified by an integer type code, which isType compares against the
 * value of type().
 */
package app.core.share.util.image;

import java.io.Serializable;

/**
 * An item of an image document, known by its type code.
 */
public abstract class BaseItem implements Serializable {
	public abstract int type();

	/** Locked items may not be changed. */
	public abstract boolean isLocked();

	public boolean isType(int type) {
		return type() == type;
	}
}
