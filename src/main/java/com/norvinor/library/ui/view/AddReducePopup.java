/*
 * Shows a popup from an anchor button, with one add button and one reduce button. Each button gets
 * a listener that keeps this popup. That listener reads the popup's type and operating view to
 * reach the main panel.
 */
package com.norvinor.library.ui.view;

import android.view.View;
import android.widget.Button;

import com.norvinor.IdRes;
import com.norvinor.library.widget.popup.base.BasePopup;

class AddReducePopup extends BasePopup {

    /**
     * 1 is size, 2 is alpha and 3 is effective range, as set by OperateView.onClick; both
     * listeners branch on it.
     */
    final int type;
    final OperateView operateView;

    AddReducePopup(OperateView operateView, View anchor, int layoutId, int type) {
        // anchor is the button the popup opens from; the popup's own layout comes from layoutId.
        super(anchor, layoutId);
        this.operateView = operateView;
        this.type = type;
    }

    @Override
    protected void initContentView(View contentView) {
        // Both ids must exist in the layout passed as layoutId, or the setOnClickListener calls
        // below fail.
        Button addButton = contentView.findViewById(IdRes.btn_add);
        Button reduceButton = contentView.findViewById(IdRes.btn_reduce);
        addButton.setOnClickListener(new AddClickListener(this));
        reduceButton.setOnClickListener(new ReduceClickListener(this));
    }

}
