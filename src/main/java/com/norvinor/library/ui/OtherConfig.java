/*
 * Singleton that stores UI settings in the "aiwu_simulator_other" preferences file. It opens the
 * file and its editor lazily on first use and reuses that one editor for every later write.
 */
package com.norvinor.library.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvinor.library.AiwuApplication;

/**
 * 其它设置
 * @noinspection unused
 */
public class OtherConfig {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        return editor;
    }

    private OtherConfig() {

    }

    public static OtherConfig getInstance() {
        return InstanceHolder.instance;
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AiwuApplication.getContext().getSharedPreferences("aiwu_simulator_other", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * 刘海屏区域扩展
     * @return true，开启扩展
     */
    public boolean isExpandToCutout() {
        return getPrefs().getBoolean("expand_to_cutout", false);
    }

    /**
     * 刘海屏区域扩展
     * @param enable true，开启扩展
     */
    public void setExpandToCutout(boolean enable) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following isExpandToCutout already sees the new value.
        getEditor().putBoolean("expand_to_cutout", enable).apply();
    }

    private static class InstanceHolder {
        private static OtherConfig instance = new OtherConfig();
    }
}
