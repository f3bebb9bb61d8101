/*
 * Shows a confirmation popup with a title, a scrollable message and a confirm button, plus a
 * cancel button only when cancel text is given. The constructor stores every value, onCreate
 * applies them to the layout on first show, and a button tap dismisses the dialog and then calls
 * the matching listener if one is set.
 */
package com.norvinor.library.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StyleRes;
import com.norvinor.library.ui.DialogHelper;

/**
 * 功能描述：再次确定提示弹窗
 */
public class TipDialog extends AlertDialog implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_tip;
    private Button btn_confirm;
    private Button btn_cancel;

    private Context context;
    private CharSequence title;
    private CharSequence message;
    private CharSequence confirmText;
    private View.OnClickListener confirmListener;
    private CharSequence cancelText;
    private View.OnClickListener cancelListener;
    private boolean cancelable;

    public TipDialog(Context context, CharSequence title, CharSequence message, CharSequence confirmText, View.OnClickListener confirmListener, CharSequence cancelText, View.OnClickListener cancelListener, boolean cancelable) {
        super(context, StyleRes.AiWuDialog);
        this.context = context;
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        this.cancelText = cancelText;
        this.cancelListener = cancelListener;
        this.cancelable = cancelable;
    }

    /**
     * 初始化Dialog
     */
    private void initWindow() {
        setContentView(LayoutRes.pop_tip);
        // The same flag controls both the back key and outside taps.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    private void initViews() {
        tv_title = findViewById(IdRes.tv_title);
        tv_title.setText(title);

        tv_tip = findViewById(IdRes.tv_tip);
        tv_tip.setText(message);
        tv_tip.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Posted because the line count is only known after layout; a single line stays centred,
        // longer text aligns to the start.
        tv_tip.post(new Runnable() {
            @Override
            public void run() {
                tv_tip.setGravity(tv_tip.getLineCount() > 1 ? Gravity.START : Gravity.CENTER);
            }
        });

        btn_confirm = findViewById(IdRes.btn_confirm);
        btn_confirm.setText(confirmText);
        btn_confirm.setOnClickListener(this);

        btn_cancel = findViewById(IdRes.btn_cancel);
        // TextUtils.isEmpty treats null and "" alike, so either hides the cancel button.
        if (TextUtils.isEmpty(cancelText)) {
            btn_cancel.setVisibility(View.GONE);
        } else {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setText(cancelText);
            btn_cancel.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.btn_confirm) {
            // Dismissed before the listener runs, so the listener may safely open another dialog;
            // a null listener just closes the popup.
            dismiss();
            if (null == confirmListener) {
                return;
            }
            confirmListener.onClick(v);
        } else if (v.getId() == IdRes.btn_cancel) {
            dismiss();
            if (null == cancelListener) {
                return;
            }
            cancelListener.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        initViews();
    }

    @Override
    public void show() {
        // Sizing comes after super.show, which runs onCreate on the first show and creates the
        // window being sized.
        super.show();
        DialogHelper.applyDialogSize(this, 0.5f, 0f, 0.8f, 0f);
    }
}
