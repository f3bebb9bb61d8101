/*
 * Base for small text-edit dialogs. onCreate sets the shared edit layout and lets back or an
 * outside touch cancel the dialog, then calls the subclass's initContent to bind its views; show()
 * resizes the window after it is displayed.
 */
package com.norvinor.library.dialog;

import android.content.Context;
import android.os.Bundle;

import com.norvinor.library.ui.DialogHelper;
import com.norvinor.StyleRes;
import com.norvinor.LayoutRes;

/**
 * 编辑文本弹窗
 */
public abstract class BaseEditDialog extends android.app.AlertDialog {


    public BaseEditDialog(Context context) {
        super(context, StyleRes.AiWuDialog);
    }

    private void initWindow() {
        setContentView(LayoutRes.pop_edit_config_name);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    protected abstract void initContent();

    @Override
    public void show() {
        super.show();
        DialogHelper.applyDialogSize(this, 0.5f, 0f, 0.7f, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        // Runs after setContentView, so subclasses can find the layout's views here.
        initContent();
    }
}
