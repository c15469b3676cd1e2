package app.ui.recycler.adapter.base.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Receives clicks on child views inside an item rather than on the item itself. It returns
 * nothing, so unlike the long-click callbacks it cannot mark a click as consumed.
 */
public interface OnItemChildClickListener {

    /**
     * Callback method to be invoked when an item child view in this adapter has been
     * click. please use child.id to different
     * 回调方法，当此适配器中的项子视图被单击调用。请确保 child.id 不同
     *
     * @param adapter  The BaseQuickAdapter where the click happened.
     * @param view     The view within the itemView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     */
    void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position);
}
