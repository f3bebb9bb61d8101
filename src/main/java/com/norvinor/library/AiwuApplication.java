/*
 * Application subclass whose onCreate stores itself as a static Context and creates a Handler on
 * the main looper, both for static access elsewhere. It also starts the statistics SDK's automatic
 * tracing and initialises the ActivityStack singleton with this application.
 */
package com.norvinor.library;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mobstat.StatService;

import app.activity.stack.ActivityStack;

public class AiwuApplication extends Application {

    private static Context context;
    private static Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        mainHandler = new Handler(Looper.getMainLooper());

        StatService.autoTrace(this);

        ActivityStack.getInstance().init(this);
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }
}
