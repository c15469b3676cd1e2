/*
 * Runnable that smooth-scrolls a WheelView to initialY minus offset plus one itemHeight, selects
 * the item after index (shifted by indexOffset), then calls WheelView.notifySelected.
 */
package app.core.share.media.scroll;

import com.altetor.mjsnxbsd.camera.WheelView;

public class ScrollOffsetTask implements Runnable {
    public final WheelView scrollView;
    public final int offset;
    public final int index;

    public ScrollOffsetTask(WheelView scrollView, int offset, int index) {
        this.scrollView = scrollView;
        this.offset = offset;
        this.index = index;
    }

    @Override
    public void run() {
        // 滚动到下一项并更新选中位置
        scrollView.smoothScrollTo(0, scrollView.initialY - offset + scrollView.itemHeight);
        // The +1 matches the extra itemHeight in the scroll target; with initialY 300, offset 20
        // and itemHeight 50, the view goes to y=330.
        scrollView.selectedIndex = index + scrollView.indexOffset + 1;
        WheelView.notifySelected(scrollView);
    }
}
