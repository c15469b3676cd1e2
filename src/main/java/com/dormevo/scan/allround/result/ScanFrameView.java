/*
 * Draws a square viewfinder over a semi-transparent mask, with blue corner brackets, a hint line
 * below the frame and a scan-line bitmap that slides down inside it. onMeasure sizes the view and
 * then builds scanFrame, and onDraw returns early until that rectangle exists, so a measure pass
 * must come before any visible drawing. Each draw moves scanLinePosition one step and asks for a
 * redraw of the frame area 10 ms later, so the animation keeps itself going while the view is
 * drawn.
 */
package com.dormevo.scan.allround.result;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zj.magnifier.moremultiple.R;

/*
 * 功能：自定义扫描框
 */
public class ScanFrameView extends View {
    // 颜色配置
    public final int maskColor = Color.parseColor("#60000000");    // 遮罩层颜色：半透明黑色
    public final int cornerColor = Color.parseColor("#5B93FF");    // 四角颜色：蓝色
    public final int laserColor = Color.parseColor("#5B93FF");     // 扫描线颜色：蓝色
    public final int textColor = Color.parseColor("#ffffff");      // 提示文字颜色：白色


    // 尺寸配置
    public final int cornerLength = dpToPx(20);    // 四角线长度
    public final int cornerWidth = dpToPx(4);     // 四角线宽度
    public final int textMargin = dpToPx(35);      // 文字与取景框之间的距离

    // 扫描线位置
    public int scanLinePosition = 0;

    // 画笔对象
    public Paint maskPaint;
    public Paint cornerPaint;
    public Paint scanLinePaint;
    public Paint textPaint;

    // 取景框
    public Rect scanFrame;

    /**
     * Fallback size for a dimension whose measure spec is not EXACTLY; under AT_MOST it is further
     * capped by the spec size.
     */
    public int defaultWidth = dpToPx(100);
    public int defaultHeight = dpToPx(100);
    public int viewWidth, viewHeight;

    public ScanFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dpToPx(10);
        // 初始化遮罩层画笔
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(maskColor);

        // 初始化四角画笔
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(cornerColor);
        cornerPaint.setStrokeWidth(cornerWidth);
        cornerPaint.setStyle(Paint.Style.STROKE);

        // 初始化扫描线画笔
        scanLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scanLinePaint.setColor(laserColor);

        // 初始化文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(dpToPx(14));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (scanFrame == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 1. 绘制遮罩层（上下左右四个矩形）
        canvas.drawRect(0, 0, width, scanFrame.top, maskPaint);                      // 上
        // The four strips tile everything outside the frame: the side strips run from top to
        // bottom+1, and the bottom strip starts at bottom+1, so the strips meet without
        // overlapping.
        canvas.drawRect(0, scanFrame.top, scanFrame.left, scanFrame.bottom + 1, maskPaint);     // 左
        canvas.drawRect(scanFrame.right + 1, scanFrame.top, width, scanFrame.bottom + 1, maskPaint); // 右
        canvas.drawRect(0, scanFrame.bottom + 1, width, height, maskPaint);         // 下

        // 2. 绘制提示文字（取景框下方）
        String text = "将二维码放入框内，即可自动扫描";
        float textWidth = textPaint.measureText(text);
        // The text is centred on the whole canvas width, not on the frame; textY is the baseline,
        // textMargin below the frame's bottom edge.
        float textX = (width - textWidth) / 2;
        float textY = scanFrame.bottom + textMargin;
        canvas.drawText(text, textX, textY, textPaint);

        // 3. 绘制四个角框
        // 左上角
        Path leftTopCorner = new Path();
        // A stroke is centred on its path, so each corner line is inset by half the stroke width
        // to keep the whole stroke inside the frame edge.
        leftTopCorner.moveTo(scanFrame.left + cornerLength, scanFrame.top + cornerWidth / 2);
        leftTopCorner.lineTo(scanFrame.left + cornerWidth / 2, scanFrame.top + cornerWidth / 2);
        leftTopCorner.lineTo(scanFrame.left + cornerWidth / 2, scanFrame.top + cornerLength);
        canvas.drawPath(leftTopCorner, cornerPaint);

        // 右上角
        Path rightTopCorner = new Path();
        rightTopCorner.moveTo(scanFrame.right - cornerLength, scanFrame.top + cornerWidth / 2);
        rightTopCorner.lineTo(scanFrame.right - cornerWidth / 2, scanFrame.top + cornerWidth / 2);
        rightTopCorner.lineTo(scanFrame.right - cornerWidth / 2, scanFrame.top + cornerLength);
        canvas.drawPath(rightTopCorner, cornerPaint);

        // 左下角
        Path leftBottomCorner = new Path();
        leftBottomCorner.moveTo(scanFrame.left + cornerWidth / 2, scanFrame.bottom - cornerLength);
        leftBottomCorner.lineTo(scanFrame.left + cornerWidth / 2, scanFrame.bottom - cornerWidth / 2);
        leftBottomCorner.lineTo(scanFrame.left + cornerLength, scanFrame.bottom - cornerWidth / 2);
        canvas.drawPath(leftBottomCorner, cornerPaint);

        // 右下角
        Path rightBottomCorner = new Path();
        rightBottomCorner.moveTo(scanFrame.right - cornerLength, scanFrame.bottom - cornerWidth / 2);
        rightBottomCorner.lineTo(scanFrame.right - cornerWidth / 2, scanFrame.bottom - cornerWidth / 2);
        rightBottomCorner.lineTo(scanFrame.right - cornerWidth / 2, scanFrame.bottom - cornerLength);
        canvas.drawPath(rightBottomCorner, cornerPaint);

        // 4. 绘制扫描线（上下移动）
        if (scanLinePosition > (scanFrame.bottom - scanFrame.top - dpToPx(10))) {
            scanLinePosition = 0;
        } else {
            scanLinePosition += 6; // 扫描线移动速度

            // 绘制扫描线
            Rect scanLineRect = new Rect();
            scanLineRect.left = scanFrame.left;
            scanLineRect.top = scanFrame.top + scanLinePosition;
            scanLineRect.right = scanFrame.right;
            // The line rectangle is 10 dp tall and spans the frame width; a null source rect
            // scales the whole bitmap into it.
            scanLineRect.bottom = scanFrame.top + dpToPx(10) + scanLinePosition;
            // 扫描线图片资源
            canvas.drawBitmap(((BitmapDrawable) (getResources().getDrawable(R.mipmap.ic_scan_line))).getBitmap(),
                    null,
                    scanLineRect,
                    scanLinePaint);
        }

        // 动态刷新
        postInvalidateDelayed(10, scanFrame.left, scanFrame.top, scanFrame.right, scanFrame.bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width rules: EXACTLY takes the spec size, AT_MOST takes the smaller of 100 dp and the
        // spec size, and UNSPECIFIED takes 100 dp. Height below follows the same rules.
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            viewWidth = specSize;
        } else {
            viewWidth = defaultWidth;
            if (specMode == MeasureSpec.AT_MOST) {
                viewWidth = Math.min(viewWidth, specSize);
            }
        }
        specMode = MeasureSpec.getMode(heightMeasureSpec);
        specSize = MeasureSpec.getSize(heightMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            viewHeight = specSize;
        } else {
            viewHeight = defaultHeight;
            if (specMode == MeasureSpec.AT_MOST) {
                viewHeight = Math.min(viewHeight, specSize);
            }
        }
        // Padding is subtracted before setMeasuredDimension, so the measured size and the frame
        // maths both use the padded-in size.
        viewHeight = viewHeight - getPaddingBottom() - getPaddingTop();
        viewWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        setMeasuredDimension(viewWidth, viewHeight);

        // When the height is at least the width, the frame is a square whose side is four sixths
        // of the width, with the integer division done first. For 1080×1920: left 180, side 720,
        // top 480, bottom 1200.
        int frameLeft = viewWidth / 6, frameWidth = viewWidth / 6 * 4;
        int frameTop = viewHeight / 4, frameBottom = viewHeight / 4 + frameWidth;
        // For a view wider than it is tall, the frame spans one eighth to six eighths of the
        // height and is centred horizontally. For 1920×1080: top 135, bottom 810, side 675, left
        // 622.
        if (viewHeight < viewWidth) {
            frameTop = viewHeight / 8;
            frameBottom = viewHeight / 8 * 6;
            frameWidth = frameBottom - frameTop;
            frameLeft = (viewWidth - frameWidth) / 2;
        }

        // 5. 计算取景框的位置（水平居中的正方形）
        scanFrame = new Rect();
        scanFrame.left = frameLeft;
        scanFrame.top = frameTop;
        scanFrame.right = scanFrame.left + frameWidth;
        scanFrame.bottom = frameBottom;
    }

    /**
     * Adds 0.5 before the int cast to round to the nearest pixel; 20 dp at density 2.75 gives
     * 55.5, which becomes 56.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
