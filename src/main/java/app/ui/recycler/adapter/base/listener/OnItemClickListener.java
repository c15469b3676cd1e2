/*
 * Item tap callback that receives the adapter, the clicked view and its position; unlike the
 * long-click callbacks, it returns nothing.
 */
package app.ui.recycler.adapter.base.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemClickListener {

    void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position);

}
