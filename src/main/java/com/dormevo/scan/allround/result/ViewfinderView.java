/*
 * Draws the scanning overlay: a mask outside framingRect, a hint string below it, then either a
 * finished result bitmap inside the frame or a blinking frame outline with fading candidate
 * points. Callers supply framingRect, previewFrame, resultBitmap and timestamped entries in
 * possibleResultPoints; nothing is drawn until framingRect is set. While no result bitmap is set,
 * each draw schedules another one 100 ms later.
 */
package com.dormevo.scan.allround.result;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zj.magnifier.moremultiple.R;
import com.google.zxing.ResultPoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.app.common.utils.DensityUtils;

/**
 * 二维码扫描时，显示的扫描框和描述文字等界面的View类
 */
public class ViewfinderView extends View {
    /**
	 * 刷新界面的时间
	 */
    private static final int ANIMATION_DELAY = 100;

    /**
	 * 字体大小
	 */
    private static final int TEXT_SIZE = 16;

    /**
	 * 画笔对象的引用
	 */
    public final Paint paint;

    public Bitmap resultBitmap;
    public final int maskColor;
    public final int resultColor;
    public final Paint textPaint;
    public final Paint laserPaint;
    public final Paint resultPointPaint;
    public Rect previewFrame;

    public Rect framingRect;

    /**
     * Keys are points in preview coordinates and values are the millisecond times at which they
     * were added; onDraw removes entries older than 500 ms.
     */
    public final Map<ResultPoint, Long> possibleResultPoints = new HashMap<>(16);

    // 结果点淡出的时长
    private static final long ANIMATION_DELAY2 = 500L;


    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        int laserColor = resources.getColor(R.color.colorAccent);
        int resultPointColor = resources.getColor(R.color.colorAccent);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#FFFFFF"));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtils.spToPx(context, TEXT_SIZE));

        int strokeWidth = DensityUtils.dpToPx(context, 3.0F);
        laserPaint = new Paint();
        laserPaint.setColor(laserColor);
        laserPaint.setStrokeWidth(strokeWidth);
        laserPaint.setStyle(Paint.Style.STROKE);

        resultPointPaint = new Paint();
        resultPointPaint.setColor(resultPointColor);
        resultPointPaint.setAlpha(160);
        resultPointPaint.setStyle(Paint.Style.STROKE);
        resultPointPaint.setStrokeWidth(strokeWidth);
        resultPointPaint.setAntiAlias(true);
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (framingRect == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Once a result bitmap is present, the area outside the frame switches from the mask
        // colour to the result colour.
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, framingRect.top, paint);
        canvas.drawRect(0, framingRect.top, framingRect.left,
                framingRect.bottom + 1, paint);
        canvas.drawRect(framingRect.right + 1, framingRect.top, width,
                framingRect.bottom + 1, paint);
        canvas.drawRect(0, framingRect.bottom + 1, width, height, paint);

        Rect textBounds = new Rect();
        textPaint.getTextBounds(getResources().getString(R.string.scan_text_hint),
                0,
                getResources().getString(R.string.scan_text_hint).length(),
                textBounds);
        // With center alignment, the x value is the horizontal centre (half the screen width); the
        // baseline sits one text-bounds height plus 7 dp below the frame.
        canvas.drawText(getResources().getString(R.string.scan_text_hint),
                DensityUtils.getScreenWidth() / 2,
                framingRect.bottom + textBounds.height() + DensityUtils.dipToPx(getContext(), 7.0F),
                textPaint);

        if (resultBitmap != null) {
            canvas.drawBitmap(resultBitmap, null, framingRect, paint);
        } else {
            // Integer division by 600 makes the outline switch between alpha 160 and 255 every 600
            // ms.
            boolean laserOn = (currentTime / 600L % 2 == 0);
            laserPaint.setAlpha(laserOn ? 160 : 255);
            canvas.drawRect(framingRect, laserPaint);

            int left = framingRect.left;
            int top = framingRect.top;
            // The scales map preview coordinates into the frame, so previewFrame must be set
            // whenever points are drawn. A 1200 px wide preview in a 600 px frame gives a scale of
            // 0.5, so a point at x 400 is drawn at left + 200.
            float scaleX = framingRect.width() / (float) previewFrame.width();
            float scaleY = framingRect.height() / (float) previewFrame.height();
            Iterator<Map.Entry<ResultPoint, Long>> iterator = possibleResultPoints.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<ResultPoint, Long> entry = iterator.next();
                long diff = currentTime - entry.getValue();
                if (diff < ANIMATION_DELAY2) {
                    // Alpha falls linearly with age: a point 250 ms old gets 256 × 250 / 500 =
                    // 128.
                    resultPointPaint.setAlpha((int) (256L * (ANIMATION_DELAY2 - diff) / ANIMATION_DELAY2));
                    ResultPoint point = entry.getKey();
                    canvas.drawPoint((int) (point.getX() * scaleX) + left,
                            (int) (point.getY() * scaleY) + top,
                            resultPointPaint);
                } else {
                    // Removing through the iterator drops stale points during the loop without a
                    // ConcurrentModificationException.
                    iterator.remove();
                }
            }

            // The redraw is only scheduled in scanning mode; after a result bitmap is drawn, the
            // view stops refreshing itself.
            postInvalidateDelayed(ANIMATION_DELAY);
        }
    }
}
