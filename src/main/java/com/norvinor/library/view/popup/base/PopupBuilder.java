package com.norvinor.library.view.popup.base;

import android.view.View;

import com.norvinor.library.widget.popup.base.BasePopup;

/**
 * BasePopup under the hook name initContent. It declares its own dismiss(), so a subclass's
 * dismiss() closes this popup and not an enclosing dialog.
 */
public abstract class PopupBuilder extends BasePopup {

    public PopupBuilder(View anchor, int layoutRes) {
        super(anchor, layoutRes);
    }

    @Override
    protected void initContentView(View contentView) {
        initContent(contentView);
    }

    protected abstract void initContent(View popupView);

    public void dismiss() {
        popupWindow.dismiss();
    }
}
