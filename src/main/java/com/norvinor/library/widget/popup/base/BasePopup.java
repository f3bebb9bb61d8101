package com.norvinor.library.widget.popup.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * PopupWindow wrapper with chainable setters. The layout is inflated with the anchor's context and
 * handed to initContentView; the popup takes the layout root's width and height unless set. By
 * default it shows as a drop-down under the anchor.
 */
public abstract class BasePopup {
    /**
     * Gravity bit of this class (no android.view.Gravity flag): place the popup inside the anchor's
     * window by the remaining Gravity bits, instead of as a drop-down. 272 = this | CENTER_VERTICAL.
     */
    public static final int GRAVITY_IN_WINDOW = 0x100;

    protected final View anchor;
    protected final PopupWindow popupWindow;
    private int gravity;

    public BasePopup(View anchor, int layoutRes) {
        this.anchor = anchor;
        View contentView = LayoutInflater.from(anchor.getContext()).inflate(layoutRes, new FrameLayout(anchor.getContext()), false);
        popupWindow = new PopupWindow(contentView, contentView.getLayoutParams().width, contentView.getLayoutParams().height);
        // Before API 23 a PopupWindow without a background ignores outside touches and back.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initContentView(contentView);
    }

    protected abstract void initContentView(View contentView);

    public BasePopup setWidth(int width) {
        popupWindow.setWidth(width);
        return this;
    }

    public BasePopup setHeight(int height) {
        popupWindow.setHeight(height);
        return this;
    }

    public BasePopup setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BasePopup setOutsideTouchable(boolean touchable) {
        popupWindow.setOutsideTouchable(touchable);
        return this;
    }

    public BasePopup setFocusable(boolean focusable) {
        popupWindow.setFocusable(focusable);
        return this;
    }

    public void show() {
        if ((gravity & GRAVITY_IN_WINDOW) != 0) {
            popupWindow.showAtLocation(anchor, gravity & ~GRAVITY_IN_WINDOW, 0, 0);
        } else {
            // Without a horizontal gravity the popup is left-aligned with the anchor.
            popupWindow.showAsDropDown(anchor, 0, 0, gravity);
        }
    }
}
