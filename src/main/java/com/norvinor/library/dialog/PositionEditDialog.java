/*
 * Edits an x and y coordinate as whole numbers and passes them to a PositionSetListener once both
 * fall inside inclusive bounds. Callers open the dialog with show(x, y, bounds, callback), which
 * prefills both fields and shows each range as a hint. Confirm validates the input and closes only
 * on success, while cancel just closes.
 */
package com.norvinor.library.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norvinor.library.AiwuApplication;
import com.norvinor.library.listener.PositionSetListener;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.ToastUtils;
import com.norvinor.StyleRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;

/**
 * 坐标输入弹窗
 */
public class PositionEditDialog extends android.app.AlertDialog implements View.OnClickListener {

    /**
     * Inclusive bounds, set on each show call and read by confirmInput.
     */
    private int minX, maxX, minY, maxY;
    private EditText xInput, yInput;
    private PositionSetListener callback;

    public PositionEditDialog(Context context) {
        super(context, StyleRes.AiWuDialog);
    }

    private void initWindow() {
        setContentView(LayoutRes.pop_edit_position);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initContent() {
        xInput = findViewById(IdRes.et_x);
        yInput = findViewById(IdRes.et_y);
        findViewById(IdRes.btn_cancel).setOnClickListener(this);
        findViewById(IdRes.btn_confirm).setOnClickListener(this);
    }

    public void show(int x, int y, int minX, int maxX, int minY, int maxY, PositionSetListener callback) {
        // super.show() comes first because on first display it runs onCreate, which finds the
        // xInput and yInput used below.
        super.show();
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.callback = callback;
        xInput.setText(x + "");
        // Moves the cursor to the end of the prefilled number.
        xInput.setSelection(xInput.getText().length());
        xInput.setHint(AiwuApplication.getContext().getResources().getString(StringRes.input_position_value_range, minX, maxX));
        yInput.setText(y + "");
        yInput.setSelection(yInput.getText().length());
        yInput.setHint(AiwuApplication.getContext().getResources().getString(StringRes.input_position_value_range, minY, maxY));
        DialogHelper.applyDialogSize(this, 0.5f, 0f, 0.7f, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.btn_cancel) {
            this.dismiss();
        } else if (v.getId() == IdRes.btn_confirm) {
            confirmInput();
        }
    }

    /**
     * 确认输入
     */
    private void confirmInput() {
        try {
            String inputX = xInput.getText().toString(), inputY = yInput.getText().toString();
            // If either field is empty, the dialog stays open with an error toast.
            if (TextUtils.isEmpty(inputX) || TextUtils.isEmpty(inputY)) {
                ToastUtils.showToast(AiwuApplication.getContext().getResources().getString(StringRes.input_position_value_error, "不能为空"));
                return;
            }
            // Text that is not a whole number within int range, such as "12a", throws
            // NumberFormatException, and the catch below reports it as a general error.
            int x = Integer.parseInt(inputX);
            int y = Integer.parseInt(inputY);
            // Bounds are inclusive and X is checked first: with minX 0 and maxX 1080, 1080 passes,
            // while 1081 shows the X error even if Y is also out of range.
            if (x < minX || x > maxX) {
                ToastUtils.showToast(AiwuApplication.getContext().getResources().getString(StringRes.input_position_value_error, "X轴不在" + minX + "到" + maxX + "范围内"));
                return;
            } else if (y < minY || y > maxY) {
                ToastUtils.showToast(AiwuApplication.getContext().getResources().getString(StringRes.input_position_value_error, "Y轴不在" + minY + "到" + maxY + "范围内"));
                return;
            }
            // A null callback is allowed, and the dialog then just closes.
            if (null != callback) {
                callback.onPositionSet(x, y);
            }
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(AiwuApplication.getContext().getResources().getString(StringRes.input_position_value_error, "其他错误"));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        initContent();
    }
}
