package com.norvinor;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvinor.library.AiwuApplication;
import com.norvinor.settings.MouseClickOption;
import com.norvinor.settings.ScreenMode;

/**
 * 快捷设置：画面比例、画面滤镜、屏幕鼠标、声音。
 * Kept in the default SharedPreferences, which EntryActivity's reset clears. They are looked up on
 * every call, so the instance may exist before the application context does.
 */
public class SettingsStore {

    public static final SettingsStore instance = new SettingsStore();

    private static final String KEY_ASPECT_RATIO = "aspect_ratio";
    private static final String KEY_SCREEN_FILTER = "screen_filter";
    private static final String KEY_SCREEN_MOUSE = "screen_mouse";
    private static final String KEY_SOUND_ENABLED = "sound_enabled";

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AiwuApplication.getContext());
    }

    /**
     * 画面比例，ScreenMode 的 ordinal
     */
    public int getAspectRatio() {
        return getPreferences().getInt(KEY_ASPECT_RATIO, ScreenMode.DEFAULT.ordinal());
    }

    public void setAspectRatio(int aspectRatio) {
        getPreferences().edit().putInt(KEY_ASPECT_RATIO, aspectRatio).apply();
    }

    /**
     * 画面滤镜，shader id（不是列表位置）。默认是快捷设置列表中的第一项 1
     */
    public int getScreenFilter() {
        return getPreferences().getInt(KEY_SCREEN_FILTER, 1);
    }

    public void setScreenFilter(int screenFilter) {
        getPreferences().edit().putInt(KEY_SCREEN_FILTER, screenFilter).apply();
    }

    /**
     * 屏幕鼠标，MouseClickOption 的 ordinal
     */
    public int getScreenMouse() {
        return getPreferences().getInt(KEY_SCREEN_MOUSE, MouseClickOption.ENABLE_DOUBLE_LEFT_CLICK.ordinal());
    }

    public void setScreenMouse(int screenMouse) {
        getPreferences().edit().putInt(KEY_SCREEN_MOUSE, screenMouse).apply();
    }

    /**
     * 声音是否开启
     */
    public boolean isSoundEnabled() {
        return getPreferences().getBoolean(KEY_SOUND_ENABLED, true);
    }

    public void setSoundEnabled(boolean soundEnabled) {
        getPreferences().edit().putBoolean(KEY_SOUND_ENABLED, soundEnabled).apply();
    }
}
