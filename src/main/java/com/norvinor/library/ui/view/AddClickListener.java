/*
 * Handles the add button of an add/reduce popup. It passes true to one of three main-panel
 * changes, and the popup's type picks which one.
 */
package com.norvinor.library.ui.view;

import android.view.View;

class AddClickListener implements View.OnClickListener {
    final AddReducePopup popup;

    AddClickListener(AddReducePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        // Type 1 grows the size ratio, 2 the alpha and 3 the effective range; any other type does
        // nothing.
        if (popup.type == 1) {
            popup.operateView.mainPanel.changeSizeRatio(true);
        } else if (popup.type == 2) {
            popup.operateView.mainPanel.changeAlpha(true);
        } else if (popup.type == 3) {
            popup.operateView.mainPanel.changeEffectiveRange(true);
        }
    }
}
