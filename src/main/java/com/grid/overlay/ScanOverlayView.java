/*
 * Draws a scanner overlay: a translucent mask around a square scan frame, a blue frame outline, a
 * hint line of text below it and a bitmap line that moves down inside the frame. onMeasure sizes
 * the view and derives scanRect, which onDraw needs before it paints anything. Each onDraw
 * advances the line offset and schedules a redraw of the frame area, so the animation keeps itself
 * running.
 */
package com.grid.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zj.magnifier.moremultiple.R;

public class ScanOverlayView extends View {

    // 整个View的宽和高
    public int measuredWidth;
    public int measuredHeight;

    // 扫描框区域
    public Rect scanRect;

    // 四周阴影区域的颜色
    public final int maskColor = Color.parseColor("#60000000");

    // 扫描边角的线的颜色
    public final int lineColor = Color.parseColor("#3495FF");

    // 屏幕（深色）遮罩区域
    public Paint maskPaint;

    // 扫描框边框画笔
    public Paint framePaint;

    // 扫描线
    public Paint bitmapPaint;
    public final int whiteColor = Color.parseColor("#FFFFFF");

    // 扫描框下方的提示语
    public String hintText;

    // 扫描线相对扫描框顶部的偏移量
    public int scanLineOffset;

    // 默认宽和高
    public int defaultWidth;
    public int defaultHeight;

    // 边框线条的宽度
    public final int strokeWidth;
    // 扫描框底部到提示文字的间距
    public final int textOffset;

    // 提示的字体颜色
    public final int textColor = Color.parseColor("#ffffff");
    public Paint textPaint;

    /**
     * Stroke width, text gap, text size and default size are all given in dp and converted with
     * the display density, so every paint is ready before the first draw.
     */
    public ScanOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dpToPx(20);
        // 边框线条宽度
        this.strokeWidth = dpToPx(4);
        // 用于设置文字到方框的距离
        this.textOffset = dpToPx(35);
        // 初始化扫描线的偏移量
        this.scanLineOffset = 0;

        this.hintText="将二维码放入框内，即可自动扫描";
        // 默认宽度和高度
        this.defaultWidth = dpToPx(100);
        this.defaultHeight = dpToPx(100);

        dpToPx(10);
        // 半透明遮罩层画笔
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(maskColor);

        // 扫描框边框画笔
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(lineColor);
        framePaint.setStrokeWidth(strokeWidth);
        framePaint.setStyle(Paint.Style.STROKE);

        // 横向扫描线
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setColor(whiteColor);

        // 提示文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(dpToPx(14));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // scanRect is only created in onMeasure, so nothing is drawn before the first measure
        // pass.
        if (scanRect == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        //扫描框上面覆盖的阴影部分
        canvas.drawRect(0, 0, width, scanRect.top, maskPaint);
        //扫描框左边覆盖的阴影部分
        canvas.drawRect(0, scanRect.top, scanRect.left, scanRect.bottom + 1, maskPaint);
        //扫描框右边覆盖的阴影部分
        canvas.drawRect(scanRect.right + 1, scanRect.top, width, scanRect.bottom + 1,
                maskPaint);
        //扫描框底部的阴影部分
        canvas.drawRect(0, scanRect.bottom + 1, width, height, maskPaint);

        // 绘制中间矩形底下的 文字
        String text = hintText;
        float textWidth = textPaint.measureText(text);
        // The hint is centred across the whole canvas width, and its baseline sits textOffset
        // below the frame's bottom.
        float textWidthOffset = (width - textWidth) / 2;
        canvas.drawText(text, textWidthOffset, scanRect.bottom + textOffset,
                textPaint);

        //扫描框边框路径
        Path path = new Path();
        // Starting half a stroke to the left of the corner, and ending half a stroke below the
        // top, lets the thick stroke fill the top-left corner where the path starts and ends.
        path.moveTo(scanRect.left - strokeWidth / 2, scanRect.top);
        path.lineTo(scanRect.right, scanRect.top);
        path.lineTo(scanRect.right, scanRect.bottom);
        path.lineTo(scanRect.left, scanRect.bottom);
        path.lineTo(scanRect.left, scanRect.bottom);
        path.lineTo(scanRect.left, scanRect.top + strokeWidth / 2);
        canvas.drawPath(path, framePaint);

        // 绘制扫描线
        if (scanLineOffset > scanRect.bottom - scanRect.top - dpToPx(10)) {
            // 判断线到底部了，重置回去
            scanLineOffset = 0;
        } else {
            // 扫描线以每次改变6像素的方式向下移动
            scanLineOffset = scanLineOffset + 6;
            Rect linerectFull = new Rect();
            linerectFull.left = scanRect.left;
            linerectFull.top = scanRect.top + scanLineOffset;
            linerectFull.right = scanRect.right;
            linerectFull.bottom = scanRect.top + dpToPx(10) + scanLineOffset;
            // A null source rectangle draws the whole bitmap, stretched into the 10dp-tall strip
            // at the current offset.
            BitmapDrawable bmpFull = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_scan_line);
            Bitmap bitmapFull = bmpFull.getBitmap();
            canvas.drawBitmap(bitmapFull, null, linerectFull, bitmapPaint);
        }
        // Only the frame area is invalidated, after 10 ms, so the line moves about 6px per redraw
        // while the mask and text outside the frame are not asked to repaint.
        postInvalidateDelayed(10L, scanRect.left, scanRect.top, scanRect.right,
                scanRect.bottom);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY takes the given size; otherwise the 100dp default is used, capped by the size
        // under AT_MOST.
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else {
            measuredWidth = defaultWidth;
            if (widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredWidth, widthSize);
            }
        }
        int hightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (hightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = defaultHeight;
            if (hightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, heightSize);
            }
        }
        // Padding is subtracted before the size is stored, so the frame is laid out inside the
        // reduced size.
        measuredHeight = measuredHeight - this.getPaddingBottom() - this.getPaddingTop();
        measuredWidth = measuredWidth - this.getPaddingLeft() - this.getPaddingBottom();
        setMeasuredDimension(measuredWidth, measuredHeight);
        // Integer division runs before multiplying, so the width rounds down to a multiple of 4.
        int scanRectWidth = measuredWidth / 6 * 4;
        int scanRectLeft = measuredWidth / 6;
        // For example, 1080x1920 gives left 180, top 480, width 720 and bottom 1200.
        int scanRectBottom = measuredHeight / 4 + scanRectWidth;
        int scanRectTop = measuredHeight / 4;

        // For a 1920x1080 view, bottom is 1080 / 8 * 6 = 810, top is 135, the square side is 675
        // and left is (1920 - 675) / 2 = 622, which centres it.
        if (measuredHeight < measuredWidth) {
            // 如果控件高度小于宽度
            scanRectBottom = measuredHeight / 8 * 6;
            scanRectTop = measuredHeight / 8;
            // 创建一个正方形扫描区
            scanRectWidth = scanRectBottom - scanRectTop;
            scanRectLeft = (measuredWidth - scanRectWidth) / 2;
        }
        scanRect = new Rect(scanRectLeft, scanRectTop, scanRectLeft + scanRectWidth,
                scanRectBottom);
    }

    /**
     * The new text is measured and drawn on the next onDraw.
     */
    public void setText(String text) {
        this.hintText=text;
    }

    public final int dpToPx(int dp) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 14dp at density
        // 2.625 gives 36.75 + 0.5 = 37.25, which becomes 37.
        return (int) (dp * metrics.density + 0.5f);
    }

}
