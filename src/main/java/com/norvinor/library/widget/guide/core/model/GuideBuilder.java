/*
 * Accumulates the highlights of one guide step. Each addHighlight wraps either a view, which is
 * located when the step is shown, or a fixed window-coordinate rectangle, together with its shape
 * and an optional tip.
 */
package com.norvinor.library.widget.guide.core.model;

import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 一步引导：同时显示的一个或多个高亮区域
 */
public class GuideBuilder {
    private final List<Highlight> highlights = new ArrayList<>();

    public static GuideBuilder newBuilder() {
        return new GuideBuilder();
    }

    public GuideBuilder addHighlight(View view, Highlight.GuideShape shape, GuideTip tip) {
        highlights.add(new Highlight(view, null, shape, tip));
        return this;
    }

    /**
     * @param rectF 窗口坐标
     */
    public GuideBuilder addHighlight(RectF rectF, Highlight.GuideShape shape, GuideTip tip) {
        highlights.add(new Highlight(null, rectF, shape, tip));
        return this;
    }

    public List<Highlight> getHighlights() {
        // Returns the live list, so callers see any highlights added later.
        return highlights;
    }
}
