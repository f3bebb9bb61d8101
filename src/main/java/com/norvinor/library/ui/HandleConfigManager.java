/*
 * Stores controller key-mapping configurations in SharedPreferences. Each config id has its own
 * file, handle_config_<id>, holding key names mapped to int key codes. A shared file holds each
 * config's name and screen-button flag plus the last used id. Id 0 is the built-in default: it is
 * built from HandleManager and never read from storage. The single instance is created by the
 * holder class the first time getInstance is called.
 */
package com.norvinor.library.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norvinor.library.AiwuApplication;
import com.norvinor.library.HandleManager;
import com.norvinor.library.bean.HandleConfig;

import java.util.HashMap;
import java.util.Map;

public class HandleConfigManager {
    private static final String TAG = HandleConfigManager.class.getName();

    /**
     * One editor for the shared file is cached and reused; each write method calls apply on it.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    private HandleConfigManager() {
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPreferences().edit();
        }
        return editor;
    }

    public static HandleConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    private SharedPreferences getPreferences() {
        if (this.preferences == null) {
            // Mode 0 is Context.MODE_PRIVATE.
            this.preferences = AiwuApplication.getContext().getSharedPreferences("handle_config_preferences", 0);
        }
        return this.preferences;
    }

    public String getConfigName(int configId) {
        // Returns null when no name has been saved for this id.
        return getPreferences().getString("handle_config_name_" + configId, null);
    }

    public HandleConfig loadConfig(int configId) {
        if (configId == 0) {
            HandleConfig handleConfig = new HandleConfig();
            handleConfig.setId(0);
            handleConfig.keyMap = HandleManager.getInstance().getDefaultHandleMap();
            return handleConfig;
        }
        SharedPreferences sharedPreferences = AiwuApplication.getContext()
                .getSharedPreferences("handle_config_" + configId, 0);
        // An empty file means the config was never saved or was deleted, and null tells the caller
        // so.
        if (sharedPreferences.getAll().isEmpty()) {
            return null;
        }
        HandleConfig storedConfig = new HandleConfig();
        storedConfig.setId(configId);
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            String key = entry.getKey();
            // Values are read back as Integer because saveConfig writes each entry with putInt.
            Integer value = (Integer) entry.getValue();
            storedConfig.keyMap.put(key, value);
        }
        return storedConfig;
    }

    public int getLastConfigId() {
        return getPreferences().getInt("last_config_id", 0);
    }

    public boolean isScreenButtonShown(int configId) {
        return getPreferences().getBoolean("handle_config_show_screen_button_" +
                configId, HandleManager.getInstance().isDefaultShowScreenButton());
    }

    public boolean isConfigEmpty(int configId) {
        return AiwuApplication.getContext()
                .getSharedPreferences("handle_config_" + configId, 0)
                .getAll().isEmpty();
    }

    public void deleteConfig(int configId) {
        // The per-id file is cleared rather than deleted, so isConfigEmpty reports true for this
        // id afterwards.
        AiwuApplication.getContext()
                .getSharedPreferences("handle_config_" + configId, 0).edit().clear().apply();
        getEditor().remove("handle_config_name_" + configId)
                .remove("handle_config_show_screen_button_" + configId).apply();
    }

    public void saveConfigName(int configId, String name) {
        getEditor().putString("handle_config_name_" + configId, name).apply();
    }

    public void saveConfig(int configId, HashMap<String, Integer> keyMap) {
        if (keyMap == null) {
            return;
        }
        SharedPreferences.Editor edit = AiwuApplication.getContext()
                .getSharedPreferences("handle_config_" + configId, 0).edit();
        // Clearing first replaces the whole stored map, so keys missing from keyMap do not survive
        // from an earlier save.
        edit.clear();
        for (Map.Entry<String, Integer> entry : keyMap.entrySet()) {
            String key = entry.getKey();
            int keyCode = entry.getValue();
            // Entries with a null or empty key name are not written.
            if (!TextUtils.isEmpty(key)) {
                LogUtils.debug(TAG, "save " + key + "->" + keyCode);
                edit.putInt(key, keyCode);
            }
        }
       edit.apply();
    }

    public void saveLastConfigId(int configId) {
        getEditor().putInt("last_config_id", configId).apply();
    }

    public void saveScreenButtonShown(int configId, boolean shown) {
        getEditor().putBoolean("handle_config_show_screen_button_" + configId, shown).apply();
    }

    private static class InstanceHolder {
        /**
         * Class loading makes the holder create the instance only on first access.
         */
        private static HandleConfigManager instance = new HandleConfigManager();

        private InstanceHolder() {
        }
    }
}
