package app.ui.recycler.adapter.base.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Lets grid items span different widths. The result counts spans out of the GridLayoutManager's
 * total.
 */
public interface SpanSizeProvider {
    /**
     * Returns the SpanSize of the item specified by the {@param position}.<br>
     * 返回{@param position}所指定的项目的SpanSize
     */
    int getSpanSize(@NonNull GridLayoutManager gridLayoutManager, int viewType, int position);
}
