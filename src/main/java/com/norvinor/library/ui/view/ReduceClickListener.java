/*
 * Handles the reduce button of an add/reduce popup. It passes false to one of three main-panel
 * changes, and the popup's type picks which one.
 */
package com.norvinor.library.ui.view;

import android.view.View;

class ReduceClickListener implements View.OnClickListener {
    final AddReducePopup popup;

    ReduceClickListener(AddReducePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        // Type 1 shrinks the size ratio, 2 the alpha and 3 the effective range; any other type
        // does nothing.
        if (popup.type == 1) {
            popup.operateView.mainPanel.changeSizeRatio(false);
        } else if (popup.type == 2) {
            popup.operateView.mainPanel.changeAlpha(false);
        } else if (popup.type == 3) {
            popup.operateView.mainPanel.changeEffectiveRange(false);
        }
    }
}
