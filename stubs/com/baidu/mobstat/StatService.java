package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu statistics (com.baidu.mobstat, an analytics SDK that is not rebuilt here). It sends
 * nothing.
 */
public class StatService {

    public static void autoTrace(Context context) {
        Log.i("StatService", "stand-in: autoTrace does nothing");
    }
}
