/*
 * Describes one target of a guide step and does its geometry. GuideItem calls getRect to map the
 * target into overlay coordinates, drawHole to erase the target's shape from the dim layer, and
 * addTip to inflate the tip view and place it beside the target. The target is either a view,
 * whose position is read at call time, or a rectangle in window coordinates. GuideBuilder sets one
 * of these and passes null for the other.
 */
package com.norvinor.library.widget.guide.core.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 高亮区域：目标（View 或窗口坐标的 RectF）、镂空形状和提示
 */
public class Highlight {

    /**
     * 镂空形状
     */
    public enum GuideShape {
        CIRCLE,
        OVAL,
        RECTANGLE,
        ROUND_RECTANGLE
    }

    private final View view;
    private final RectF rectF;
    private final GuideShape shape;
    private final GuideTip tip;

    Highlight(View view, RectF rectF, GuideShape shape, GuideTip tip) {
        this.view = view;
        this.rectF = rectF;
        this.shape = shape;
        this.tip = tip;
    }

    /**
     * 目标区域，换算到遮罩层的坐标
     */
    public RectF getRect(View overlay) {
        RectF rect;
        // A view target is used before rectF, and either one is first expressed in window
        // coordinates.
        if (view != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            rect = new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        } else {
            rect = new RectF(rectF);
        }
        int[] overlayLocation = new int[2];
        overlay.getLocationInWindow(overlayLocation);
        // Subtracting the overlay's window position converts to overlay coordinates. Example: a
        // target at (100, 300) with the overlay at (0, 80) becomes (100, 220).
        rect.offset(-overlayLocation[0], -overlayLocation[1]);
        return rect;
    }

    /**
     * 按形状在遮罩上挖出目标区域
     */
    public void drawHole(Canvas canvas, RectF rect, Paint paint) {
        switch (shape) {
            case CIRCLE:
                // The radius is half the longer side. Example: a 100x60 target gives radius 50,
                // which spans the full width while the corners fall outside the circle.
                canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2, paint);
                break;
            case OVAL:
                canvas.drawOval(rect, paint);
                break;
            case ROUND_RECTANGLE:
                // The corner radius is a quarter of the shorter side. Example: 100x60 gives 15.
                float radius = Math.min(rect.width(), rect.height()) / 4;
                canvas.drawRoundRect(rect, radius, radius, paint);
                break;
            // RECTANGLE has no case of its own and is drawn here as a plain rectangle.
            default:
                canvas.drawRect(rect, paint);
                break;
        }
    }

    /**
     * 加载提示布局，按 Gravity 放在目标区域的外侧（CENTER 为居中对齐），再加上偏移
     */
    public void addTip(FrameLayout overlay, RectF rect) {
        if (tip == null) {
            return;
        }
        View tipView = LayoutInflater.from(overlay.getContext()).inflate(tip.layoutRes, overlay, false);
        // UNSPECIFIED lets the tip take its natural size, which the placement below needs.
        tipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = tipView.getMeasuredWidth();
        int height = tipView.getMeasuredHeight();
        float x;
        // LEFT puts the tip's right edge on the target's left edge, and RIGHT puts its left edge
        // on the target's right edge. With no horizontal bits, the tip lines up with the target's
        // left edge.
        switch (tip.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x = rect.left - width;
                break;
            case Gravity.RIGHT:
                x = rect.right;
                break;
            case Gravity.CENTER_HORIZONTAL:
                x = rect.centerX() - width / 2f;
                break;
            default:
                x = rect.left;
                break;
        }
        float y;
        // Example: for a target spanning 200 to 260 and a tip 40 px tall, BOTTOM puts the tip's
        // top at 260, and TOP puts it at 160.
        switch (tip.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y = rect.top - height;
                break;
            case Gravity.BOTTOM:
                y = rect.bottom;
                break;
            case Gravity.CENTER_VERTICAL:
                y = rect.centerY() - height / 2f;
                break;
            default:
                y = rect.top;
                break;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // x and y are truncated to whole pixels before the offsets are added, and the results
        // become margins inside the FrameLayout.
        params.leftMargin = (int) x + tip.xOffset;
        params.topMargin = (int) y + tip.yOffset;
        overlay.addView(tipView, params);
    }
}
