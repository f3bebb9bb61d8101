/*
 * Shows short toasts from any thread, posting to the main handler when called off the main thread.
 * The most recent toast is kept in a static field so that each new one cancels the one still
 * showing.
 */
package com.norvinor.library.ui;

import android.os.Looper;
import android.widget.Toast;

import com.norvinor.library.AiwuApplication;

public class ToastUtils {

    private static Toast toast;

    public static boolean isMainThread() {
        // A thread without a Looper has a null myLooper(), so it counts as a background thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void showToast(int resId) {
        if (!isMainThread()) {
            AiwuApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showToastDirect(resId);
                }
            });
        } else {
            showToastDirect(resId);
        }
    }

    public static void showToast(CharSequence text) {
        if (!isMainThread()) {
            AiwuApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showToastDirect(text);
                }
            });
        } else {
            showToastDirect(text);
        }

    }

    private static void showToastDirect(int resId) {
        // Cancelling first keeps at most one toast from this class on screen, so rapid calls
        // replace messages rather than queue them.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(AiwuApplication.getContext(), resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    private static void showToastDirect(CharSequence text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(AiwuApplication.getContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

}
