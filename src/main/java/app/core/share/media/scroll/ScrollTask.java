/*
 * Runnable that smooth-scrolls a WheelView back to initialY minus offset, with no extra item
 * height, sets the selection to index shifted by indexOffset, then calls WheelView.notifySelected.
 */
package app.core.share.media.scroll;

import com.altetor.mjsnxbsd.camera.WheelView;

public class ScrollTask implements Runnable {
    public final WheelView scrollView;
    public final int offset;
    public final int index;

    public ScrollTask(WheelView scrollView, int offset, int index) {
        this.scrollView = scrollView;
        this.offset = offset;
        this.index = index;
    }

    @Override
    public void run() {
        // 滚动回当前项并更新选中位置
        scrollView.smoothScrollTo(0, scrollView.initialY - offset);
        scrollView.selectedIndex = index + scrollView.indexOffset;
        WheelView.notifySelected(scrollView);
    }
}
