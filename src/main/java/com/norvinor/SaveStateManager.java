/*
 * A single shared instance tells the base ArchiveManager where slot files live and how they are
 * named. getBaseDir calls MyApp.getRomDir, which throws when no ROM path is known. The name
 * builders and the regex must stay in step with one another.
 */
package com.norvinor;

import com.norvinor.library.archive.ArchiveManager;

/**
 * 存档管理器（单例）
 * - 槽位命名：25state_version_0_%d.sav / .png，跟随 ROM 所在目录。
 */
public class SaveStateManager extends ArchiveManager {

    private static volatile SaveStateManager instance;


    private SaveStateManager() {
    }

    /**
     * The field is volatile so that the double-checked lock hands out one fully built instance.
     */
    public static SaveStateManager getInstance() {
        if (instance == null) {
            synchronized (SaveStateManager.class) {
                if (instance == null) {
                    instance = new SaveStateManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getFileNamePattern() {
        // The capture group holds the slot number: slot 3 gives 25state_version_0_3.sav, which
        // matches with group "3".
        return "25state_version_0_([0-9]+)\\.sav";
    }

    @Override
    protected String getBaseDir() {
        return MyApp.getRomDir();
    }

    @Override
    protected String getFileName(int slot) {
        return "25state_version_0_" + slot + ".sav";
    }

    @Override
    protected String getPictureName(int slot) {
        return "25state_version_0_" + slot + ".png";
    }
}
