package com.norvinor.library.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 选中边框：在 drawRect 上描边，只有 corner 指定的网格角是圆角（与首行、末行的圆角背景一致）。
 */
public class SelectionDrawable {

    /**
     * 选中格所在的网格角
     */
    public enum SelectionCorner {
        LEFT_TOP,
        RIGHT_TOP,
        LEFT_BOTTOM,
        RIGHT_BOTTOM,
        MIDDLE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();
    private final RectF strokeRect = new RectF();
    private final Path path = new Path();
    private final float[] radii = new float[8];
    private int borderWidth;
    private int cornerRadius;
    private SelectionCorner corner = SelectionCorner.MIDDLE;

    public SelectionDrawable() {
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        paint.setColor(color);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        paint.setStrokeWidth(borderWidth);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setCorner(SelectionCorner corner) {
        this.corner = corner;
    }

    /**
     * 边框外沿，调用方直接 set
     */
    public RectF getDrawRect() {
        return drawRect;
    }

    public void draw(Canvas canvas) {
        // The stroke is centred on the path, so inset by half its width to keep it inside the cell.
        float half = borderWidth / 2f;
        strokeRect.set(drawRect.left + half, drawRect.top + half, drawRect.right - half, drawRect.bottom - half);
        // radii holds x/y pairs clockwise from the top-left corner.
        java.util.Arrays.fill(radii, 0);
        int index;
        switch (corner) {
            case LEFT_TOP:
                index = 0;
                break;
            case RIGHT_TOP:
                index = 2;
                break;
            case RIGHT_BOTTOM:
                index = 4;
                break;
            case LEFT_BOTTOM:
                index = 6;
                break;
            default:
                index = -1;
                break;
        }
        if (index >= 0) {
            radii[index] = cornerRadius;
            radii[index + 1] = cornerRadius;
        }
        path.reset();
        path.addRoundRect(strokeRect, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
