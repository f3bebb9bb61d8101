/*
 * Singleton that keeps simulator key-layout settings in the "aiwu_simulator" preferences file:
 * numbered operate configs and their names, the last used slot, grid alignment, a quick-locate
 * position and a migration version. Each slot's keys end with its position, so slot 3 uses
 * "operateConfig_3" and "operateConfigName_3", and the clear methods remove both keys together.
 * The preferences and one shared editor are opened lazily, and every setter applies
 * asynchronously.
 */
package com.norvinor.library.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvinor.library.AiwuApplication;

/**
 * 模拟器的参数配置
 * @noinspection unused
 */
public class SimulatorConfig {

    /**
     * Fallback slot returned by getLastConfigPosition when none has been saved.
     */
    private int defaultConfigPosition = 0;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        return editor;
    }

    private SimulatorConfig() {

    }

    public static SimulatorConfig getInstance() {
        return InstanceHolder.instance;
    }

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AiwuApplication.getContext().getSharedPreferences("aiwu_simulator", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * 获取配置名称，如：配置1
     * @param position 第几个配置
     */
    public String getOperateConfigName(int position) {
        // Returns null for a slot that has never been named.
        return getPrefs().getString("operateConfigName_" + position, null);
    }

    /**
     * 获取按键编辑页网格对齐的网格距离
     * 默认20
     */
    public int getEditGridAlignmentNum() {
        return getPrefs().getInt("editGridAlignmentNum", 20);
    }

    /**
     * 用户快速定位时，按键的位置
     */
    public int[] getFastLocation() {
        try {
            // Parses the "h_v" string written by setFastLocation, so 120 and -30 stored as
            // "120_-30" read back as {120, -30}.
            int[] location = new int[2];
            String fastLocation = getPrefs().getString("fastLocation", null);
            if (fastLocation == null) {
                return null;
            }
            String[] split = fastLocation.split("_");
            location[0] = Integer.parseInt(split[0]);
            location[1] = Integer.parseInt(split[1]);
            return location;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取玩家最后一次使用的配置位置
     */
    public int getLastConfigPosition() {
        return getPrefs().getInt("lastConfigPosition", defaultConfigPosition);
    }

    /**
     * 获取module内部设置的操作配置
     * @param position 第几个配置，从0开始
     */
    public String getOperateConfig(int position) {
        return getPrefs().getString("operateConfig_" + position, null);
    }

    /**
     * 在按键编辑页，拖动按键时，左右边缘与网格对齐是否开启
     */
    public boolean isEditGridAlignmentEnable() {
        return getPrefs().getBoolean("editGridAlignmentEnable", false);
    }

    /**
     * 操作按键透明度数据是否需要迁移
     */
    public boolean isBtnAlphaMigrationNeeded() {
        // Any stored version below 2, including no stored version at all, reports that migration
        // is still needed until markBtnAlphaVersionUpgraded writes 2.
        return getPrefs().getInt("lastBtnAlphaVersion", 0) < 2;
    }

    /**
     * 清除用户快速定位时按键保存的位置
     */
    public void clearFastLocation() {
        getEditor().remove("fastLocation").apply();
    }

    /**
     * 清除最后使用的配置位置，以及该位置的操作配置和配置名称
     */
    public void clearLastConfig() {
        // The position is read before removal. If none was saved it falls back to 0, so slot 0's
        // config and name are cleared.
        int lastConfigPosition = getLastConfigPosition();
        // All three removals go through one apply, so they are written as a single batch.
        getEditor().remove("lastConfigPosition").remove("operateConfig_" + lastConfigPosition).remove("operateConfigName_" + lastConfigPosition).apply();
    }

    /**
     * 清除module内部设置的操作配置
     * @param position 第几个配置，从0开始
     */
    public void clearOperateConfig(int position) {
        getEditor().remove("operateConfig_" + position).remove("operateConfigName_" + position).apply();
    }

    /**
     * 标记操作按键透明度数据不需要迁移
     */
    public void markBtnAlphaVersionUpgraded() {
        getEditor().putInt("lastBtnAlphaVersion", 2).apply();
    }

    /**
     * 设置按键配置的名字，如：配置1
     * @param position 第几个配置
     */
    public void setOperateConfigName(int position, String configName) {
        getEditor().putString("operateConfigName_" + position, configName).apply();
    }

    /**
     * 在按键编辑页，拖动按键时，左右边缘与网格对齐是否开启
     */
    public void setEditGridAlignmentEnable(boolean enable) {
        getEditor().putBoolean("editGridAlignmentEnable", enable).apply();
    }

    /**
     * 设置按键编辑页网格对齐的网格距离
     */
    public void setEditGridAlignmentNum(int editGridAlignmentNum) {
        getEditor().putInt("editGridAlignmentNum", editGridAlignmentNum).apply();
    }

    /**
     * 保存用户快速定位时按键保存的位置
     */
    public void setFastLocation(int horizontal, int vertical) {
        // An underscore joins the two numbers, and a minus sign does not clash with it, so
        // negative offsets round-trip.
        getEditor().putString("fastLocation", horizontal + "_" + vertical).apply();
    }

    /**
     * 设置玩家最后一次使用的配置位置
     * @param position 第几个配置，从0开始
     */
    public void setLastConfigPosition(int position) {
        getEditor().putInt("lastConfigPosition", position).apply();
    }

    /**
     * 保存module内部操作配置
     * @param position 第几个配置，从0开始
     * @param operateConfig 操作配置
     */
    public void setOperateConfig(int position, String operateConfig) {
        getEditor().putString("operateConfig_" + position, operateConfig).apply();
    }

    private static class InstanceHolder {
        private static SimulatorConfig instance = new SimulatorConfig();
    }
}
