/*
 * Declares a long-click callback that takes the adapter, the pressed view and its position, with
 * the same signature as OnItemLongClickListener.
 */
package app.ui.recycler.adapter.base.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface DeleteConfirmDialog {

    boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position);
}
