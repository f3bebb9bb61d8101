/*
 * Holder that Highlight.addTip reads directly. The two-argument constructor leaves both offsets at
 * zero.
 */
package com.norvinor.library.widget.guide.core.model;

/**
 * 引导提示：提示布局，及其相对高亮区域的位置（android.view.Gravity）和偏移（px）
 */
public class GuideTip {
    /**
     * Package-private, so only classes in this package read these fields.
     */
    final int layoutRes;
    final int gravity;
    final int xOffset;
    final int yOffset;

    public GuideTip(int layoutRes, int gravity) {
        this(layoutRes, gravity, 0, 0);
    }

    public GuideTip(int layoutRes, int gravity, int xOffset, int yOffset) {
        this.layoutRes = layoutRes;
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }
}
