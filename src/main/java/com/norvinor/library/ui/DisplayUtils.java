/*
 * Converts dp and sp to pixels and reports screen size and orientation. Conversions use the system
 * Resources display metrics and round to the nearest pixel. The size queries read the default
 * display through the application context's WindowManager and return -1 when that service is
 * unavailable. Orientation checks compare the configuration's orientation with the landscape or
 * portrait constant.
 */
package com.norvinor.library.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

import com.norvinor.library.AiwuApplication;

public class DisplayUtils {
    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.625 gives
        // 26.25 + 0.5 = 26.75, which truncates to 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getMinScreenSize() {
        WindowManager windowManager = (WindowManager) AiwuApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        // Taking the minimum makes the result independent of orientation: 1080x2340 and 2340x1080
        // both give 1080.
        return Math.min(size.x, size.y);
    }

    public static int getMaxScreenSize() {
        WindowManager windowManager = (WindowManager) AiwuApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return Math.max(size.x, size.y);
    }

    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager) AiwuApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size.y;
    }

    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) AiwuApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size.x;
    }

    public static boolean isAppLandscape() {
        // Reads the application context's configuration, which can differ from an Activity's own
        // configuration.
        return AiwuApplication.getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
    }

    public static int spToPx(float sp) {
        // scaledDensity includes the user's font size setting, so the same sp value can map to
        // more pixels than the same dp value.
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
