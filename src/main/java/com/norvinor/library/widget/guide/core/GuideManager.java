/*
 * Collects guide steps for a fragment through chained setters and shows them once per id. show
 * reads a boolean flag keyed by id in the private preferences file PREFS_NAME. If the flag is set,
 * show returns without displaying anything; otherwise it sets the flag and hands the steps and
 * listeners to a new GuideItem. The flag is written with apply before the guide appears, so a
 * guide that is interrupted still counts as shown.
 */
package com.norvinor.library.widget.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.norvinor.library.widget.guide.core.controller.GuideItem;
import com.norvinor.library.widget.guide.core.listener.GuideCallback;
import com.norvinor.library.widget.guide.core.listener.StepListener;
import com.norvinor.library.widget.guide.core.model.GuideBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导入口：GuideManager.with(fragment).setId(..).addStep(..).show()。
 * 每个 id 只显示一次（SharedPreferences 里记一个标记）。
 */
public class GuideManager {
    private static final String PREFS_NAME = "guide";

    private final Fragment fragment;
    private String id;
    private final List<GuideBuilder> steps = new ArrayList<>();
    private StepListener stepListener;
    private GuideCallback callback;

    private GuideManager(Fragment fragment) {
        this.fragment = fragment;
    }

    public static GuideManager with(Fragment fragment) {
        return new GuideManager(fragment);
    }

    public GuideManager setId(String id) {
        this.id = id;
        return this;
    }

    public GuideManager addStep(GuideBuilder step) {
        steps.add(step);
        return this;
    }

    public GuideManager setStepListener(StepListener stepListener) {
        this.stepListener = stepListener;
        return this;
    }

    public GuideManager setCallback(GuideCallback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        // Call show only while the fragment is attached, because its activity supplies both the
        // preferences and the content view for the overlay.
        Activity activity = fragment.getActivity();
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(id, false)) {
            return;
        }
        prefs.edit().putBoolean(id, true).apply();
        new GuideItem(activity, steps, stepListener, callback).show();
    }
}
