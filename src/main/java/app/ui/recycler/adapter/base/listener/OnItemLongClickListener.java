package app.ui.recycler.adapter.base.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Interface definition for a callback to be invoked when an item in the
 * RecyclerView has been clicked and held.
 * 当RecyclerView中的一个项目被单击并按住时，用于调用回调的接口定义。
 */
public interface OnItemLongClickListener {
    /**
     * Callback method to be invoked when an item in this RecyclerView has
     * been clicked and held.<br/>
     * 回调方法，当该RecyclerView中的项目被单击并持有时调用。
     *
     * @param adapter  The BaseQuickAdapter where the click happened
     *                 发生单击的BaseQuickAdapter
     * @param view     The view within the RecyclerView that was clicked (this
     *                 will be a view provided by the adapter)<br/>
     *                 被点击的RecyclerView中的视图(这将是一个由Adapter提供的视图)
     * @param position The position of the view in the adapter<br/>
     *                 视图在适配器中的位置
     * @return true if the callback consumed the long click, false otherwise
     */
    boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position);
}
