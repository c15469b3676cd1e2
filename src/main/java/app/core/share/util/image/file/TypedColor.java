/*
 * Defines a color carrying an integer type tag, with each component clamped to the unit range when
 * constructed.
 */
package app.core.share.util.image.file;

import app.core.share.util.image.ColorTriple;

/**
 * A color tagged with an integer type; components are clamped to [0, 1]
 */
public abstract class TypedColor extends ColorTriple {
	
	public int type = 0;
	
	public TypedColor(int type){
		super(0, 0, 0);
		this.type = type;
	}
	
	public TypedColor(int type, float r, float g, float b){
		// Example: components (1.5, -0.2, 0.4) are stored as (1, 0, 0.4).
		super(clamp(r), clamp(g), clamp(b));
		this.type = type;
	}
	
	public int getType(){
		return type;
	}
	
	public static final float clamp(float value){
		if(value<0) 
			return 0;
		else if(value>1.0) 
			return 1;
		else
			return value;
	}
	
	/**
	 * Untagged ColorTriple values report 0, the same as the default type field.
	 */
	public static int getType(ColorTriple colour){
		if(colour instanceof TypedColor)
			return ((TypedColor)colour).getType();
		else
			return 0;
	}

}
