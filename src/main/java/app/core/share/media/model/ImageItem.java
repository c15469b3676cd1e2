/*
 * Holds one image entry for a list adapter: an integer type, which getType and getCode both
 * return, and a name, which getName and getUrl both return.
 */
package app.core.share.media.model;

import app.lib.adapter.base.list.entity.ItemEntity;

public class ImageItem implements ItemEntity {
    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /** The name is the image's path. */
    public String getUrl() {
        return name;
    }

    public int type;
    public String name;

    public ImageItem(String name,int type) {
        this.name=name;
        this.type = type;
    }

    @Override
    public int getCode() {
        return type;
    }


    /**
     * Leaves name null, so getName and getUrl return null for an item built this way.
     */
    public ImageItem(int type) {
        this.type = type;
    }


}
