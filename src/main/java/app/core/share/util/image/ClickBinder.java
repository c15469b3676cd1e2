package app.core.share.util.image;

public class ClickBinder extends BaseItem {

	/**
	 * A fixed serialVersionUID keeps serialized forms compatible between builds.
	 */
	public static final long serialVersionUID = 1791000695779357361L;
	
	@Override
	public int type() { return 16; }
	
	@Override
	public boolean isLocked() { return false; }
}
