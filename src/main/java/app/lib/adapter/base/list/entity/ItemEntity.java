/*
 * Lets the adapter read each item's type from getCode, so implementers supply only the code.
 */
package app.lib.adapter.base.list.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A list item of a multi-type adapter: its code is the adapter's item type.
 */
public interface ItemEntity extends MultiItemEntity {
    int getCode();

    @Override
    default int getItemType() {
        return getCode();
    }
}
