/*
 * Reports whether the app is debuggable by testing FLAG_DEBUGGABLE in its application flags.
 */
package com.norvinor.library.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

public class DebugHelper {

    /**
     * 是否为可调试（debug）包
     */
    public static boolean isDebugMode(Activity activity) {
        return (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
