/*
 * Wraps a PopupWindow around a given content view. Chainable setters configure it, and show drops
 * it below the anchor, shifted down by margin pixels. The constructor sizes the window to wrap its
 * content and calls onCreateContent before returning. A subclass's own field initializers and
 * constructor body therefore have not run yet when onCreateContent executes.
 */
package com.norvinor.library.ui.widget.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.norvinor.library.ui.DisplayUtils;

/**
 * PopupWindow wrapper that shows a ready-made content view (a list) as a drop-down under its
 * anchor. The content is handed to onCreateContent before the setters run.
 */
public abstract class AnchoredListPopup {
    private final View anchor;
    private final PopupWindow popupWindow;
    /**
     * 与锚点的间距（px）
     */
    private int margin;

    public AnchoredListPopup(View anchor, View contentView) {
        this.anchor = anchor;
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        onCreateContent(contentView);
    }

    public abstract void onCreateContent(View contentView);

    /**
     * Width is taken in pixels, unlike setHeight, which converts from dp.
     */
    public AnchoredListPopup setWidth(int width) {
        popupWindow.setWidth(width);
        return this;
    }

    /**
     * 高度（dp）
     */
    public AnchoredListPopup setHeight(int height) {
        popupWindow.setHeight(DisplayUtils.dpToPx(height));
        return this;
    }

    /**
     * 弹窗背景色，与标题栏同色
     */
    public AnchoredListPopup setTitleBackground(int colorRes) {
        // colorRes is a color resource id, resolved with the anchor's context.
        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(anchor.getContext(), colorRes)));
        return this;
    }

    public AnchoredListPopup setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public AnchoredListPopup setDismissOnTouchOutside(boolean dismiss) {
        popupWindow.setOutsideTouchable(dismiss);
        return this;
    }

    public AnchoredListPopup setFocusable(boolean focusable) {
        popupWindow.setFocusable(focusable);
        return this;
    }

    public void show() {
        // margin is the vertical offset below the anchor, and it is 0 unless setMargin was called.
        popupWindow.showAsDropDown(anchor, 0, margin);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
