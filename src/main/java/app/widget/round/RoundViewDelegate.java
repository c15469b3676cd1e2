/*
 * Builds rounded, stroked and optionally gradient backgrounds, plus a pressed text color, for a
 * host view from RoundTextView attributes. The constructor only copies attributes into the public
 * fields, and nothing is drawn until updateBackground runs. setBackgroundColor and setCornerRadius
 * change a field and then call it. updateBackground chooses a ripple or a pressed/unpressed
 * StateListDrawable and styles the two reused GradientDrawables through applyShape or
 * applyGradient. Color fields read with Integer.MAX_VALUE as their default treat that value as
 * "not set".
 */
package app.widget.round;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zj.magnifier.moremultiple.R;

public class RoundViewDelegate {

    /**
     * Both drawables are reused by every updateBackground call, so each call restyles the same
     * objects rather than creating new ones.
     */
    public GradientDrawable normalDrawable = new GradientDrawable();
    public GradientDrawable pressedDrawable = new GradientDrawable();

    /**
     * Scratch buffer of four x/y radius pairs, clockwise from top-left, rewritten by applyShape
     * and applyGradient before each setCornerRadii call.
     */
    public float[] cornerRadii = new float[8];

    public int backgroundColor;

    /**
     * 正常状态渐变背景
     */
    public int gradientStartColor;
    public int gradientEndColor;

    public Context context;
    public View view;


    /**
     * 点击状态背景颜色背景颜色
     */
    public int pressedColor;


    /**
     * 圆角半径
     */
    public int cornerRadius;

    /**
     * strokeWidth
     * strokeColor
     */
    public int strokeWidth;
    public int strokeColor;


    /**
     * 按压状态的 strokeColor
     */
    public int pressedStrokeColor;


    /**
     * 渐变背景
     */
    public boolean useGradient;
    /**
     * 按压状态渐变背景
     */
    public int normalStrokeColor;
    public int strokeGradientColor;

    /**
     * 虚线间隔与虚线宽度
     */
    public int dashGap;
    public int dashWidth;

    /**
     * isClipped and isSelectable are read from attributes and exposed through getters; nothing in
     * this class acts on them.
     */
    public boolean isClipped;

    /**
     * Per-corner radii in pixels; any positive one makes both shape methods use per-corner radii
     * instead of cornerRadius, leaving corners at 0 square.
     */
    public int topLeftRadius,
            topRightRadius,
            bottomLeftRadius,
            bottomRightRadius;

    public boolean isSelectable;
    public int pressedTextColor;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.context = context;
        initAttributes(context, attrs);
    }

    /**
     * Fills gd with a solid color and stroke. For example, topLeftRadius 8 with the rest 0 gives
     * radii {8,8,0,0,0,0,0,0}, rounding one corner, while all four at 0 fall back to the single
     * cornerRadius. A dashWidth of 0 draws a solid stroke.
     */
    public final void applyShape(GradientDrawable gd, int backgroundColor, int strokeColor) {
        gd.setColor(backgroundColor);
        if (topLeftRadius > 0 ||
                topRightRadius > 0 ||
                bottomRightRadius > 0 ||
                bottomLeftRadius > 0) {
            cornerRadii[0] = topLeftRadius;
            cornerRadii[1] = topLeftRadius;
            cornerRadii[2] = topRightRadius;
            cornerRadii[3] = topRightRadius;
            cornerRadii[4] = bottomRightRadius;
            cornerRadii[5] = bottomRightRadius;
            cornerRadii[6] = bottomLeftRadius;
            cornerRadii[7] = bottomLeftRadius;
            gd.setCornerRadii(cornerRadii);
        } else {
            gd.setCornerRadius(cornerRadius);
        }
        gd.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
    }


    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        updateBackground();
    }

    /**
     * Maps pressed, focused and activated to the pressed color and every other state to normal;
     * the empty last entry matches anything, so it must stay last.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final ColorStateList createColorStateList(int normal, int pressed) {
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_activated},
                new int[]{},
        };
        final int[] colors = new int[]{
                pressed,
                pressed,
                pressed,
                normal
        };
        return new ColorStateList(states, colors);
    }

    @SuppressLint("ObsoleteSdkInt")
    public void updateBackground() {
        // The ripple branch needs API 21 and useGradient. Either way, a gradient is drawn only
        // when both ends are non-zero, because 0 (fully transparent) counts as unset.
        StateListDrawable drawable = new StateListDrawable();

        // 如果SDK版本低于 21(Android 5.0)的走原来的方法
        if (Build.VERSION.SDK_INT >= 21 && useGradient) {
            // 是否使用渐变背景
            if ((gradientStartColor != 0 && gradientEndColor != 0)) {
                // 正常渐变的背景颜色
                applyGradient(normalDrawable, gradientStartColor, gradientEndColor, strokeColor);
                drawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                // 按压状态渐变的背景颜色
                if ((normalStrokeColor != Integer.MAX_VALUE && strokeGradientColor != Integer.MAX_VALUE) || pressedStrokeColor != Integer.MAX_VALUE) {
                    applyGradient(pressedDrawable, normalStrokeColor, strokeGradientColor, pressedStrokeColor);
                    drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }
                view.setBackground(drawable);
            } else {
                // normalDrawable becomes the ripple's content layer with no separate mask, and the
                // ripple color follows createColorStateList.
                applyShape(normalDrawable, backgroundColor, strokeColor);
                // 设置 Ripple 的背景色和点击色
                RippleDrawable ripper = new RippleDrawable(createColorStateList(backgroundColor, pressedColor), normalDrawable, null);
                view.setBackground(ripper);
            }
        } else {
            // 是否使用渐变背景
            if ((gradientStartColor != 0 && gradientEndColor != 0)) {
                applyGradient(normalDrawable, gradientStartColor, gradientEndColor, strokeColor);
                drawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                if ((normalStrokeColor != Integer.MAX_VALUE && strokeGradientColor != Integer.MAX_VALUE) || pressedStrokeColor != Integer.MAX_VALUE) {
                    applyGradient(pressedDrawable, normalStrokeColor, strokeGradientColor, pressedStrokeColor);
                    drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }
            } else {
                applyShape(normalDrawable, backgroundColor, strokeColor);
                drawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                // A pressed drawable is built only if at least one pressed color is set, and each
                // missing part falls back to its normal value. For example, with only
                // pressedStrokeColor set, the pressed fill stays backgroundColor.
                if (pressedColor != Integer.MAX_VALUE || pressedStrokeColor != Integer.MAX_VALUE) {
                    applyShape(pressedDrawable, pressedColor == Integer.MAX_VALUE ? backgroundColor : pressedColor, pressedStrokeColor == Integer.MAX_VALUE ? strokeColor : pressedStrokeColor);
                    drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }
            }
            // setBackground exists from API 16; older releases need setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }

        // Only a TextView gets the pressed text color. The unpressed color is whatever default
        // color the view has at the moment this runs.
        if (view instanceof TextView && pressedTextColor != Integer.MAX_VALUE) {
            ColorStateList textColors = ((TextView) view).getTextColors();
            ColorStateList colorStateList = new ColorStateList(new int[][]{{-android.R.attr.state_pressed}, {android.R.attr.state_pressed}}, new int[]{textColors.getDefaultColor(), pressedTextColor});
            ((TextView) view).setTextColor(colorStateList);
        }
    }


    /*****************************
     ************ attr************
     ******************************/

    public final void initAttributes(Context context, AttributeSet attrs) {

        // Attributes are read by fixed positions in the RoundTextView styleable. Colors default to
        // transparent 0 or to the Integer.MAX_VALUE unset marker, and dimensions arrive already in
        // pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        backgroundColor = typedArray.getColor(0, 0x00000000);
        gradientStartColor = typedArray.getColor(5, 0x00000000);
        gradientEndColor = typedArray.getColor(1, 0x00000000);
        pressedColor = typedArray.getColor(2, Integer.MAX_VALUE);
        normalStrokeColor = typedArray.getColor(4, Integer.MAX_VALUE);
        strokeGradientColor = typedArray.getColor(3, Integer.MAX_VALUE);

        cornerRadius = typedArray.getDimensionPixelSize(6, 0);
        strokeWidth = typedArray.getDimensionPixelSize(18, 0);
        strokeColor = typedArray.getColor(14, 0x00000000);
        pressedStrokeColor = typedArray.getColor(17, Integer.MAX_VALUE);
        dashGap = typedArray.getDimensionPixelSize(15, 0);
        dashWidth = typedArray.getDimensionPixelSize(16, 0);

        pressedTextColor = typedArray.getColor(19, Integer.MAX_VALUE);
        isSelectable = typedArray.getBoolean(11, false);
        isClipped = typedArray.getBoolean(13, false);

        topLeftRadius = typedArray.getDimensionPixelSize(9, 0);
        topRightRadius = typedArray.getDimensionPixelSize(10, 0);
        bottomLeftRadius = typedArray.getDimensionPixelSize(7, 0);
        bottomRightRadius = typedArray.getDimensionPixelSize(8, 0);

        // Because this defaults to true, the API 21 ripple/gradient branch applies unless the
        // layout turns it off.
        useGradient = typedArray.getBoolean(12, true);
        typedArray.recycle();

    }


    /**
     * 将dp转化为px
     */
    public int dp2px(float dp) {
        //noinspection UnnecessaryLocalVariable
        int px = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return px;
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    /**
     * Same corner and stroke handling as applyShape, but the fill is a left-to-right two-color
     * gradient, and the strokeColor parameter shadows the field.
     */
    public final void applyGradient(GradientDrawable gd, int gradientStartColor, int gradientEndColor, int strokeColor) {
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gd.setColors(new int[]{gradientStartColor, gradientEndColor});
        if (topLeftRadius > 0 ||
                topRightRadius > 0 ||
                bottomRightRadius > 0 ||
                bottomLeftRadius > 0) {
            cornerRadii[0] = topLeftRadius;
            cornerRadii[1] = topLeftRadius;
            cornerRadii[2] = topRightRadius;
            cornerRadii[3] = topRightRadius;
            cornerRadii[4] = bottomRightRadius;
            cornerRadii[5] = bottomRightRadius;
            cornerRadii[6] = bottomLeftRadius;
            cornerRadii[7] = bottomLeftRadius;
            gd.setCornerRadii(cornerRadii);
        } else {
            gd.setCornerRadius(cornerRadius);
        }

        gd.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
    }

    public boolean isClipped() {
        return isClipped;
    }

    /**
     * The argument is taken as dp and converted, unlike XML radii, which arrive in pixels; 4 at
     * density 2.75 becomes 11 px. It shows only while all four per-corner radii are 0.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = dp2px(cornerRadius);
        updateBackground();
    }

}
