/*
 * setItems pads the labels with indexOffset blank rows above and below, gives every row 40 dp, and
 * sizes the view to 2 × indexOffset + 1 rows, so the middle row is the selected one. After a
 * finger lifts, scrollCheck polls the scroll position every 50 ms until it stops. It then either
 * reports the row in the middle or posts a snapping task with the leftover offset. selectedIndex
 * counts the padding rows, while getSeletedIndex, the listener and setSelection use positions
 * without them.
 */
package com.altetor.mjsnxbsd.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.core.share.media.scroll.ScrollOffsetTask;
import app.core.share.media.scroll.ScrollTask;

import com.app.userprofile.LanguageEntry;

/**
 * 滚轮选择器：中间一行为选中项，上下各留 indexOffset 行空白
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /** 上下留白的行数（选中行在可见区域中的位置） */
    public int indexOffset = 1;
    /** 选中项在含留白列表中的位置 */
    public int selectedIndex = 1;
    /**
     * Zero until setItems runs; scrollCheck stops early while it is zero, to avoid dividing by it.
     */
    public int itemHeight = 0;
    /** 停止滚动检测时记下的滚动位置 */
    public int initialY = 0;

    private final LinearLayout container;
    private final List<String> items = new ArrayList<>();
    private OnWheelViewListener listener;
    private int selectedTextColor = Color.BLACK;
    private int normalTextColor = Color.GRAY;

    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            // Still moving, for example during a fling: remember the new position and check again
            // in 50 ms.
            if (initialY != getScrollY()) {
                initialY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            if (itemHeight == 0) {
                return;
            }
            // Example with itemHeight 120 and indexOffset 1: scrollY 360 gives index 3 and
            // remainder 0, so selectedIndex is 4 and the position is 3. scrollY 250 gives index 2
            // and remainder 10, which posts a ScrollTask. A remainder of exactly half, 60, also
            // goes to ScrollTask.
            int remainder = initialY % itemHeight;
            int index = initialY / itemHeight;
            if (remainder == 0) {
                selectedIndex = index + indexOffset;
                notifySelected(WheelView.this);
            } else if (remainder > itemHeight / 2) {
                post(new ScrollOffsetTask(WheelView.this, remainder, index));
            } else {
                post(new ScrollTask(WheelView.this, remainder, index));
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        refreshColors();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    /**
     * 语言条目显示名称，其余条目按 String.valueOf 显示
     */
    public void setItems(List<?> list) {
        items.clear();
        for (int i = 0; i < indexOffset; i++) {
            items.add("");
        }
        for (Object item : list) {
            // A null element shows as "null" through String.valueOf.
            items.add(item instanceof LanguageEntry ? ((LanguageEntry) item).getLable() : String.valueOf(item));
        }
        for (int i = 0; i < indexOffset; i++) {
            items.add("");
        }
        container.removeAllViews();
        for (String item : items) {
            container.addView(createItem(item));
        }
        // 40 dp in pixels, for example 120 at density 3. Fixed row heights let scroll offsets map
        // to rows by division.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        fitHeight();
        selectedIndex = indexOffset;
        refreshColors();
    }

    /**
     * 选中第 position 项（不含留白），并通知监听
     */
    public void setSelection(final int position) {
        // Because of the padding rows above, scrolling to position × itemHeight puts that row in
        // the middle: position 2 with 120-pixel rows scrolls to 240.
        selectedIndex = position + indexOffset;
        // Posted so the scroll runs after the pending layout, when the container has its height.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
            }
        });
        // The listener hears of the selection at once, before the posted scroll runs.
        notifySelected(this);
    }

    public int getSeletedIndex() {
        return selectedIndex - indexOffset;
    }

    public static void notifySelected(WheelView view) {
        view.refreshColors();
        int position = view.selectedIndex - view.indexOffset;
        // Only real rows reach the listener: with indexOffset 1 and 5 items, items holds 7 entries
        // and the position must be 0 to 4.
        if (view.listener != null && position >= 0 && position < view.items.size() - 2 * view.indexOffset) {
            view.listener.onSelected(position, view.items.get(view.selectedIndex));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Polling starts only when the finger lifts, and the scroll may still be moving at that
        // point.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            initialY = getScrollY();
            postDelayed(scrollCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    private void fitHeight() {
        int height = itemHeight * (indexOffset * 2 + 1);
        // Before the view has layout params, only a minimum height can be set.
        if (getLayoutParams() != null) {
            getLayoutParams().height = height;
            setLayoutParams(getLayoutParams());
        } else {
            setMinimumHeight(height);
        }
    }

    private TextView createItem(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return tv;
    }

    private void refreshColors() {
        for (int i = 0; i < container.getChildCount(); i++) {
            // The container only ever holds TextViews from createItem, and this cast relies on
            // that.
            TextView tv = (TextView) container.getChildAt(i);
            tv.setTextColor(i == selectedIndex ? selectedTextColor : normalTextColor);
        }
    }
}
