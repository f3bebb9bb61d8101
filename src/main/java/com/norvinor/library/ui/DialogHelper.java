/*
 * Builds and shows TipDialog instances and sizes dialog windows. Every show overload fills in
 * defaults and ends in showDialog, which constructs the dialog, shows it at once and returns it so
 * the caller can dismiss it. Overloads taking an int message resolve it through the application
 * context, not the passed context. The default title is tip_title and the default buttons are
 * confirm and cancel. applyDialogSize sets a dialog window's width and height as fractions of the
 * screen size, chosen by orientation.
 */
package com.norvinor.library.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.norvinor.library.AiwuApplication;
import com.norvinor.library.dialog.TipDialog;
import com.norvinor.StringRes;

public class DialogHelper {
    /**
     * Single-button dialog; tapping confirm runs no extra action.
     */
    public static TipDialog showMessage(Context context, int message) {
        return showMessage(context, message, null);
    }

    public static TipDialog showMessage(Context context, int message, OnClickListener onPositive) {
        return showMessage(context, AiwuApplication.getContext().getString(message), onPositive);
    }

    public static TipDialog showMessage(Context context, CharSequence message) {
        return showMessage(context, message, null);
    }

    public static TipDialog showMessage(Context context, CharSequence message, OnClickListener onPositive) {
        // Passing null as the cancel label and listener produces a dialog with only the confirm
        // button.
        return showDialogWithButtons(context, AiwuApplication.getContext().getString(StringRes.tip_title),
                message, AiwuApplication.getContext().getString(StringRes.confirm),
                onPositive, null, null);
    }

    public static TipDialog showConfirmDialog(Context context, int message, OnClickListener positive,
                                              OnClickListener negative) {
        return showConfirmDialog(context, AiwuApplication.getContext().getString(message), positive,
                negative);
    }

    public static TipDialog showConfirmDialog(Context context, CharSequence message, OnClickListener positive,
                                              OnClickListener negative) {
        // Two-button dialog: confirm runs positive, cancel runs negative.
        return showDialogWithDefaultTitle(context, message,
                AiwuApplication.getContext().getString(StringRes.confirm), positive,
                AiwuApplication.getContext().getString(StringRes.cancel), negative);
    }

    public static TipDialog showConfirmCancelDialog(Context context, int message, OnClickListener positive,
                                                    OnClickListener negative, boolean cancelable) {
        // Among the resource-id overloads, this is the only one that passes cancelable through;
        // the others always use true.
        return showDialog(context, AiwuApplication.getContext().getString(StringRes.tip_title),
                AiwuApplication.getContext().getString(message), AiwuApplication.getContext().getString(StringRes.confirm),
                positive, AiwuApplication.getContext().getString(StringRes.cancel), negative, cancelable);
    }

    public static TipDialog showDialogWithDefaultTitle(Context context, CharSequence message, CharSequence confirm,
                                                       OnClickListener positive,
                                                       CharSequence cancel, OnClickListener negative) {
        return showDialog(context, AiwuApplication.getContext().getString(StringRes.tip_title),
                message, confirm,
                positive, cancel, negative, true);
    }

    public static TipDialog showDialogWithButtons(Context context, CharSequence title,
                                                  CharSequence message, CharSequence confirm,
                                                  OnClickListener positive,
                                                  CharSequence cancel, OnClickListener negative) {
        return showDialog(context, title, message, confirm,
                positive, cancel, negative, true);
    }

    public static TipDialog showDialog(Context context, CharSequence title,
                                       CharSequence message, CharSequence confirm,
                                       OnClickListener positive,
                                       CharSequence cancel, OnClickListener negative,
                                       boolean cancelable) {
        // The dialog is shown before it is returned, so the caller receives a visible dialog.
        TipDialog dialog = new TipDialog(context, title, message,
                confirm, positive, cancel, negative, cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Each percent is a fraction of the screen: with a screen width of 1080 and
     * landscapeWidthPercent 0.8, the width becomes (int) 864.0 = 864. A value of zero or less
     * selects WRAP_CONTENT for that dimension.
     */
    public static void applyDialogSize(final Dialog dialog, float landscapeWidthPercent,
                                       float landscapeHeightPercent, float portraitWidthPercent,
                                       float portraitHeightPercent) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // A transparent window background leaves only the dialog's own layout visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        WindowManager.LayoutParams lp = window.getAttributes();

        // Orientation comes from the dialog's context, so the landscape or portrait pair is chosen
        // for the configuration it runs in.
        boolean landscape = DisplayUtils.isLandscape(dialog.getContext());
        if (landscape) {
            lp.width = (landscapeWidthPercent > 0) ? (int) (DisplayUtils.getScreenWidth() * landscapeWidthPercent) : WindowManager.LayoutParams.WRAP_CONTENT ;
            lp.height = (landscapeHeightPercent > 0) ? (int) (DisplayUtils.getScreenHeight() * landscapeHeightPercent) : WindowManager.LayoutParams.WRAP_CONTENT;

        } else {
            lp.width = (portraitWidthPercent > 0) ? (int) (DisplayUtils.getScreenWidth() * portraitWidthPercent) : WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = (portraitHeightPercent > 0) ? (int) (DisplayUtils.getScreenHeight() * portraitHeightPercent) : WindowManager.LayoutParams.WRAP_CONTENT;

        }

        // Changes to the LayoutParams take effect only after they are written back with
        // setAttributes.
        window.setAttributes(lp);
    }
}
