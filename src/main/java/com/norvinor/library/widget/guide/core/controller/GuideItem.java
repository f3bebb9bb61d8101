/*
 * Runs a multi-step highlight overlay over an activity. show adds a full-screen GuideLayout to the
 * android.R.id.content container, reports onStart and advances to step 0. Every tap on the overlay
 * advances again. Each step clears the previous tips and holes, recomputes each highlight's
 * rectangle in overlay coordinates, adds its tip view and redraws. Past the last step, the overlay
 * is detached and onFinish is reported.
 */
package com.norvinor.library.widget.guide.core.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvinor.library.widget.guide.core.listener.GuideCallback;
import com.norvinor.library.widget.guide.core.listener.StepListener;
import com.norvinor.library.widget.guide.core.model.GuideBuilder;
import com.norvinor.library.widget.guide.core.model.Highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导控制器：在 Activity 内容区上加一层半透明遮罩，逐步显示，点击进入下一步，最后一步之后移除。
 */
public class GuideItem {
    /**
     * 遮罩颜色
     */
    private static final int DIM_COLOR = 0xB3000000;

    private final Activity activity;
    private final List<GuideBuilder> steps;
    private final StepListener stepListener;
    private final GuideCallback callback;
    private GuideLayout overlay;
    /**
     * Starts at -1 so that the first next() moves to step 0.
     */
    private int index = -1;

    public GuideItem(Activity activity, List<GuideBuilder> steps, StepListener stepListener, GuideCallback callback) {
        this.activity = activity;
        this.steps = steps;
        this.stepListener = stepListener;
        this.callback = callback;
    }

    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        overlay = new GuideLayout(activity);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (callback != null) {
            callback.onStart(this);
        }
        // With an empty step list, this call removes the overlay at once, so onFinish follows
        // onStart immediately.
        next();
    }

    private void next() {
        index++;
        if (index >= steps.size()) {
            remove();
            return;
        }
        // The tip views and shapes of the previous step are cleared so that only the current step
        // shows.
        overlay.removeAllViews();
        overlay.highlights.clear();
        overlay.rects.clear();
        for (Highlight highlight : steps.get(index).getHighlights()) {
            // Rectangles are computed when the step is shown. A target that moves afterwards keeps
            // its old hole until the next step.
            RectF rect = highlight.getRect(overlay);
            overlay.highlights.add(highlight);
            overlay.rects.add(rect);
            highlight.addTip(overlay, rect);
        }
        overlay.invalidate();
        if (stepListener != null) {
            stepListener.onStepChanged(index);
        }
    }

    private void remove() {
        ViewGroup parent = (ViewGroup) overlay.getParent();
        // The null check means a second removal only repeats the callback.
        if (parent != null) {
            parent.removeView(overlay);
        }
        if (callback != null) {
            callback.onFinish(this);
        }
    }

    /**
     * 遮罩层：先画半透明底色并挖出高亮区域，再画提示布局
     */
    private static class GuideLayout extends FrameLayout {
        /**
         * Parallel lists: rects[i] is the overlay-space rectangle of highlights[i].
         */
        final List<Highlight> highlights = new ArrayList<>();
        final List<RectF> rects = new ArrayList<>();
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideLayout(Context context) {
            super(context);
            // CLEAR makes every drawn shape fully transparent, whatever the paint color.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The offscreen layer limits CLEAR to the dim color. Without the layer, it would also
            // erase the activity content drawn below, instead of letting it show through.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(DIM_COLOR);
            for (int i = 0; i < highlights.size(); i++) {
                highlights.get(i).drawHole(canvas, rects.get(i), clearPaint);
            }
            canvas.restoreToCount(layer);
            // Children, which are the tip views, are drawn after the layer is restored, so the
            // holes never cut through them.
            super.dispatchDraw(canvas);
        }
    }
}
