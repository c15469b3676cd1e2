/*
 * Draws a camera-scan overlay: a translucent mask with a see-through square, corner brackets at
 * the square's four corners, a centered hint line below it and a bitmap line that slides down
 * inside it. onMeasure sizes the view and computes scanRect, which onDraw depends on, so nothing
 * is drawn until a measure pass has run. Each drawing pass moves scanLineOffset forward and posts
 * a redraw of the square after 10 ms, so the animation keeps itself running once drawing starts.
 * Sizes are converted from dp with dpToPx using the display density.
 */
package com.altetor.mjsnxbsd.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zj.magnifier.moremultiple.R;

public class QrScanOverlayView extends View {
    // 扫描框相关属性
    public Rect scanRect;
    public final int maskColor, frameColor, scanLineColor, textColor;
    public final int cornerLength, cornerStroke, textOffset;
    /**
     * Distance in pixels from the square's top to the scan line's top; onDraw adds 6 each frame
     * and resets it to 0 once it passes the square's height less 10 dp.
     */
    public int scanLineOffset = 0;
    public String hintText = "将二维码放入框内，即可自动扫描";
    // 画笔
    public Paint maskPaint, cornerPaint, scanLinePaint, textPaint;
    // 宽高
    public int defaultWidth, defaultHeight;
    /**
     * Measured size with padding already removed; onMeasure derives scanRect from these.
     */
    public int viewWidth, viewHeight;

    public QrScanOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 颜色
        maskColor = Color.parseColor("#60000000");
        frameColor = Color.parseColor("#2463FF");
        scanLineColor = Color.parseColor("#2463FF");
        textColor = Color.parseColor("#2463FF");
        // 尺寸 (dp转px)
        defaultHeight = defaultWidth = dpToPx(100);
        cornerLength = dpToPx(20);
        cornerStroke = dpToPx(4);
        textOffset = dpToPx(35);
        // 画笔初始化
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(maskColor);
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(frameColor);
        cornerPaint.setStrokeWidth(cornerStroke);
        cornerPaint.setStyle(Paint.Style.STROKE);
        scanLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scanLinePaint.setColor(scanLineColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(dpToPx(14));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // scanRect is set only in onMeasure; returning here also skips the delayed redraw, so no
        // animation loop starts before measuring.
        if (scanRect == null) {
            return;
        }
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();

        // 绘制4个蒙版区域，镂空中间扫描区
        canvas.drawRect(0, 0, width, scanRect.top, maskPaint);
        // The side strips run down to bottom + 1 and the right strip starts at right + 1, so the
        // hole includes the right and bottom edges; together with the top and bottom strips the
        // four rects cover everything around the square.
        canvas.drawRect(0, scanRect.top, scanRect.left, scanRect.bottom + 1, maskPaint);
        canvas.drawRect(scanRect.right + 1, scanRect.top, width, scanRect.bottom + 1, maskPaint);
        canvas.drawRect(0, scanRect.bottom + 1, width, height, maskPaint);

        // 绘制居中提示文本
        float textWidth = textPaint.measureText(hintText);
        // (width - textWidth) / 2 centers the text horizontally, and its baseline sits textOffset
        // below the square.
        canvas.drawText(hintText, (width - textWidth) / 2, scanRect.bottom + textOffset, textPaint);

        // 绘制四角
        Path topLeft = new Path();
        // Each corner is an L of cornerLength, inset by half the stroke so the stroke's outer edge
        // lands on the square's edge; with an 8 px stroke the path runs 4 px inside and the line
        // covers 0 to 8 px.
        topLeft.moveTo(scanRect.left + cornerLength, scanRect.top + cornerStroke / 2);
        topLeft.lineTo(scanRect.left + cornerStroke / 2, scanRect.top + cornerStroke / 2);
        topLeft.lineTo(scanRect.left + cornerStroke / 2, scanRect.top + cornerLength);
        canvas.drawPath(topLeft, cornerPaint);

        Path topRight = new Path();
        topRight.moveTo(scanRect.right - cornerLength, scanRect.top + cornerStroke / 2);
        topRight.lineTo(scanRect.right - cornerStroke / 2, scanRect.top + cornerStroke / 2);
        topRight.lineTo(scanRect.right - cornerStroke / 2, scanRect.top + cornerLength);
        canvas.drawPath(topRight, cornerPaint);

        Path botLeft = new Path();
        botLeft.moveTo(scanRect.left + cornerStroke / 2, scanRect.bottom - cornerLength);
        botLeft.lineTo(scanRect.left + cornerStroke / 2, scanRect.bottom - cornerStroke / 2);
        botLeft.lineTo(scanRect.left + cornerLength, scanRect.bottom - cornerStroke / 2);
        canvas.drawPath(botLeft, cornerPaint);

        Path botRight = new Path();
        botRight.moveTo(scanRect.right - cornerLength, scanRect.bottom - cornerStroke / 2);
        botRight.lineTo(scanRect.right - cornerStroke / 2, scanRect.bottom - cornerStroke / 2);
        botRight.lineTo(scanRect.right - cornerStroke / 2, scanRect.bottom - cornerLength);
        canvas.drawPath(botRight, cornerPaint);

        // 绘制扫描线
        if (scanLineOffset > scanRect.bottom - scanRect.top - dpToPx(10)) {
            scanLineOffset = 0;
        } else {
            scanLineOffset += 6;
            Rect rect = new Rect();
            rect.left = scanRect.left;
            rect.top = scanRect.top + scanLineOffset;
            rect.right = scanRect.right;
            rect.bottom = scanRect.top + dpToPx(10) + scanLineOffset;
            // 扫描线图片资源
            Drawable lineDrawable = getResources().getDrawable(R.mipmap.ic_scan_line);
            Bitmap scanLineBitmap = ((BitmapDrawable) lineDrawable).getBitmap();
            // A null source rect stretches the whole bitmap into rect: the full square width and
            // 10 dp tall.
            canvas.drawBitmap(scanLineBitmap, null, rect, scanLinePaint);
        }

        // 延时更新，重新绘制
        postInvalidateDelayed(10, scanRect.left, scanRect.top, scanRect.right, scanRect.bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 计算视图本身宽高
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        // EXACTLY takes the given size, AT_MOST caps the 100 dp default at the given size, and any
        // other mode uses the default; the same rule follows for height.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSpecSize;
        } else {
            viewWidth = defaultWidth;
            if (widthSpecMode == MeasureSpec.AT_MOST) {
                viewWidth = Math.min(viewWidth, widthSpecSize);
            }
        }

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSpecSize;
        } else {
            viewHeight = defaultHeight;
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                viewHeight = Math.min(viewHeight, heightSpecSize);
            }
        }

        viewHeight = viewHeight - getPaddingBottom() - getPaddingTop();
        viewWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        setMeasuredDimension(viewWidth, viewHeight);
        // 计算中间镂空区域位置
        int left, right, top, bottom;
        // Taller-than-wide case: the square spans 4/6 of the width, centered, starting a quarter
        // down; for 600 x 1000 this gives left 100, right 500, top 250, bottom 650.
        left = viewWidth / 6;
        right = left + viewWidth / 6 * 4;
        top = viewHeight / 4;
        bottom = top + viewWidth / 6 * 4;
        // When wider than tall, the square runs from 1/8 to 6/8 of the height and is centered
        // horizontally; for 1000 x 600 this gives top 75, bottom 450, side 375, left 312, right
        // 687.
        if (viewHeight < viewWidth) {
            top = viewHeight / 8;
            bottom = viewHeight / 8 * 6;
            left = (viewWidth - (bottom - top)) / 2;
            right = left + bottom - top;
        }
        scanRect = new Rect(left, top, right, bottom);
    }

    // 设置提示文本
    public void setText(String text) {
        // Only stores the text; onDraw measures it again on every pass to keep it centered.
        hintText = text;
    }

    // dp转px
    public final int dpToPx(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 35 dp at density 1.5 gives
        // 52.5 + 0.5 = 53 px.
        return (int) (dp * scale + 0.5f);
    }
}
