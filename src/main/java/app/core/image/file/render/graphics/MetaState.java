/*
 * Drives a Printer from replayed drawing records. Objects registered with addFunction keep fixed
 * indices in lstSet, and run(i) makes the one at i current and writes its colors, width and dash
 * pattern. addBackStage and onKeyback keep the printer's q/Q nesting in step with pushed and
 * popped snapshots, so undoing a stage restores both. Because run replaces pen, brush and font
 * rather than editing them, a snapshot still holds the objects that were current when it was
 * taken.
 */
package app.core.image.file.render.graphics;

import java.util.ArrayList;
import java.util.Stack;

import app.core.share.util.image.ColorTriple;
import app.core.image.file.Printer;

/**
 * Drawing state with an undo stack of snapshots and a list of items that run replays by index.
 */
public class MetaState {
    /**
     * Set by setAnchorStart and subtracted from num in getCurScale.
     */
    public int remainMode;
    /**
     * Set by setStartIndex; with endVal it frames getCurOffsetY.
     */
    public int beginVal;
    /**
     * anchorAngle and amount scale getCurScale and pen widths; a negative anchorAngle also mirrors
     * transformAngle.
     */
    public float anchorAngle;
    public int amount;
    /**
     * Set by setSub and read by getSubTrans.
     */
    public int countMode;
    /**
     * Set by setTransVal; its sign flips angles in transformAngle.
     */
    public float speedY;
    public int endVal;
    public ColorTriple baseColor = ColorTriple.DEFAULT_BASE;
    public ColorTriple altColor = ColorTriple.DEFAULT_ALT;
    /**
     * colorSel and curColor are only stored and returned here.
     */
    public int colorSel = 2;
    public int curColor = 1;
    /**
     * 1 means not walking, so a new state starts outside walk mode.
     */
    public int module = 1;
    /**
     * Its size counts the printer saves made by addBackStage.
     */
    public Stack<MetaState> backstack;
    public ArrayList<MetaObject> lstSet;
    public Point currentPoint;
    public MetaPen pen;
    public MetaBrush brush;
    public MetaFont font;

    public MetaState() {
        // A fresh state owns new containers and a default pen, brush, font and point.
        backstack = new Stack<>();
        lstSet = new ArrayList<>();
        currentPoint = new Point(0, 0);
        pen = new MetaPen();
        brush = new MetaBrush();
        font = new MetaFont();
    }

    public MetaState(MetaState other) {
        // Object fields are shared, not cloned, so a snapshot uses the same backstack, lstSet and
        // items as its source. Only the int and float fields are independent.
        copyFrom(other);
    }

    public void addBackStage(Printer canvasView) {
        // Each push is paired with one canvas snapshot, and restoreState undoes one of them for
        // each pop.
        canvasView.saveState();
        // The snapshot holds this state's values at the moment of the save, so popping it returns
        // to them.
        backstack.push(new MetaState(this));
    }

    public void copyFrom(MetaState other) {
        // Copying from a snapshot gives back the same stack and list, since snapshots share them.
        backstack = other.backstack;
        lstSet = other.lstSet;
        currentPoint = other.currentPoint;
        pen = other.pen;
        brush = other.brush;
        font = other.font;
        baseColor = other.baseColor;
        altColor = other.altColor;
        colorSel = other.colorSel;
        curColor = other.curColor;
        countMode = other.countMode;
        module = other.module;
        remainMode = other.remainMode;
        beginVal = other.beginVal;
        amount = other.amount;
        endVal = other.endVal;
        anchorAngle = other.anchorAngle;
        speedY = other.speedY;
    }

    public void addFunction(MetaObject data) {
        int size = lstSet.size();
        boolean fnFlag = false;
        for (int j = 0; j < size; j++) {
            // Fills the first slot freed by removeFunction before growing the list.
            if (lstSet.get(j) == null) {
                fnFlag = true;
                lstSet.set(j, data);
                break;
            }
        }
        if (!fnFlag) {
            lstSet.add(data);
        }
    }

    public void removeFunction(int index) {
        // Sets the slot to null instead of removing it, so later indices used by run stay valid.
        // An index out of range throws.
        lstSet.set(index, null);
    }

    public void stopWalk(Printer drawView) {
        // Status is sent only when module actually changes. Module 0 means walking.
        if (module == 0) {
            // Leaving walk mode switches the printer to round joins (1 j).
            module = 1;
            drawView.setLineJoin(1);
        }
    }

    public void startWalk(Printer drawView) {
        if (module != 0) {
            // Entering walk mode switches the printer to miter joins (0 j).
            module = 0;
            drawView.setLineJoin(0);
        }
    }

    public boolean isWalk() {
        return module == 0;
    }

    // Calls the canvas restore once per saved stage; the stack itself is left as is.
    public void clearBackStages(Printer drawView) {
        // The printer's depth must be at least size, or restoreState throws.
        int size = backstack.size();
        while (size-- > 0) {
            drawView.restoreState();
        }
    }

    public Point getCurrentPoint() {
        return currentPoint;
    }

    public MetaBrush getBrush() {
        return brush;
    }

    public MetaFont getFont() {
        return font;
    }

    public MetaPen getPen() {
        return pen;
    }

    public ColorTriple getBaseColor() {
        return baseColor;
    }

    public ColorTriple getAltColor() {
        return altColor;
    }

    public int getColorSel() {
        return colorSel;
    }

    public int getCurColor() {
        return curColor;
    }

    public int getSubTrans() {
        return countMode;
    }

    public float getCurScale(int num) {
        // Float division, so amount 0 gives infinity or NaN rather than an exception. Example: num
        // 10, remainMode 2, anchorAngle 0.5 and amount 4 give 1.0.
        float f = ((float) num - remainMode) * anchorAngle / amount;
        return f;
    }

    public float getCurOffsetY(int num) {
        // Gives speedY at num == beginVal and 0 at beginVal + endVal. For example, num 5, beginVal
        // 0, endVal 10 and speedY 20 give 10.
        return (1.0F - ((float) num - beginVal) / endVal) * speedY;
    }

    // Mirrors the angle when either axis scale is negative.
    public float transformAngle(float angle) {
        // Example: speedY -1, angle 0.3 and a positive anchorAngle give -0.3.
        if (speedY < 0.0F) {
            angle = -angle;
        }
        // With angle 0.5 and only anchorAngle negative, this returns about 2.64.
        return (float) (anchorAngle < 0.0F ? Math.PI - angle : angle);
    }

    // A negative count pops that many saved stages, otherwise stages are popped until count remain.
    public void onKeyback(int count, Printer drawView) {
        // With 5 stages, count 2 pops 3, count -2 pops 2, and count -9 pops 5.
        int len = count < 0 ? Math.min(-count, backstack.size()) : Math.max(backstack.size() - count, 0);
        // Returning here keeps temp non-null for copyFrom.
        if (len == 0) {
            return;
        }

        MetaState temp = null;
        for (; len > 0; --len) {
            // restoreState comes before pop, so if the printer throws, that snapshot stays on the
            // stack.
            drawView.restoreState();
            temp = backstack.pop();
        }
        // State becomes the oldest of the popped snapshots.
        copyFrom(temp);
    }

    public void run(int i, Printer drawView) {
        // An index outside lstSet throws IndexOutOfBoundsException.
        MetaObject item = lstSet.get(i);
        // Skips slots freed by removeFunction.
        if (item == null) {
            return;
        }
        // The type must match the item class or the cast throws. Any other type does nothing.
        switch (item.getType()) {
            default:
                break ;
            case 3:
                // Only selects the font; nothing is written.
                font = (MetaFont) item;
                break ;
            case 2: {
                // Becomes the current brush even when its code writes nothing.
                brush = (MetaBrush) item;
                // Code 2 fills with baseColor, not with the brush's own color.
                int code = brush.getCode();
                // Other codes print nothing.
                if (code == 0)
                    drawView.setFillColor(brush.getValue());
                else if (code == 2)
                    drawView.setFillColor(baseColor);
                break ;
            }
            case 1: {
                // Becomes the current pen even when sub type 5 writes nothing.
                pen = (MetaPen) item;
                int subType = pen.getSubType();
                // Sub type 5 draws nothing.
                if (subType != 5) {
                    drawView.setStrokeColor(pen.getValue());
                    // abs keeps the move non-negative even when anchorAngle is negative.
                    drawView.setLineWidth(Math.abs(pen.getMoveX() * anchorAngle / amount));
                    switch (subType) {
                        case 2:
                            // Writes "[3] 0 d": dashes and gaps of 3.
                            drawView.setLineDash(3.0F, 0.0F);
                            break;
                        case 1:
                            // Writes "[18 6] 0 d".
                            drawView.setLineDash(18.0F, 6.0F, 0.0F);
                            break;
                        case 3:
                            // Patterns of more than two entries go through printText, since
                            // setLineDash takes at most a dash and a gap.
                            drawView.printText("[9 6 3 6]0 d\n");
                            break;
                        case 4:
                            drawView.printText("[9 3 3 3 3 3]0 d\n");
                            break;
                        default:
                            // Sub type 0 and any unknown value get a solid line.
                            drawView.setLineDash(0.0F);
                            break;
                    }
                }
                break ;
            }
        }
    }

    public void setAltColor(ColorTriple color) {
        altColor = color;
    }

    public void setAnchorAngle(float angle) {
        anchorAngle = angle;
    }

    public void setAnchorStart(int start) {
        // Fills remainMode, which getCurScale reads.
        remainMode = start;
    }

    public void setBaseColor(ColorTriple color) {
        baseColor = color;
    }

    public void setCurrentPoint(Point point) {
        currentPoint = point;
    }

    public void setColorSel(int sel) {
        colorSel = sel;
    }

    public void setCurColor(int color) {
        curColor = color;
    }

    public void setEndVal(int val) {
        // An endVal of 0 makes getCurOffsetY divide by zero in float, giving a non-finite result.
        endVal = val;
    }

    public void setStartIndex(int index) {
        // Fills beginVal, which getCurOffsetY reads.
        beginVal = index;
    }

    public void setSub(int sub) {
        countMode = sub;
    }

    public void setTransVal(float angle) {
        // Fills speedY, which getCurOffsetY and transformAngle read.
        speedY = angle;
    }

    public void setAmount(int amt) {
        // The divisor in getCurScale and in run's pen width.
        amount = amt;
    }
}
