/*
 * Page item with open and close calls, a validity check, a rectangle hit test and visitor
 * acceptance.
 */
package app.core.share.util.image;

public interface PageItem extends Element {
	void open();
	
	void close();
	
	boolean isValid();

	/**
	 * The two points are opposite corners of the area tested.
	 */
	boolean contains(float x1, float y1, float x2, float y2);
	
	boolean accept(Visitor visitor);
}
