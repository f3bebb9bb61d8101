/*
 * Turns a launch path into a game path and hands it to GameActivity. startGame resolves the path
 * and stores the result in the shared OperateManager.romPath. onEntryFinished reads that same
 * field, so startGame must have stored a path before the game is launched. A directory, or a zip
 * or dosz file, is used as it is; any other file is replaced by its parent directory.
 */
package com.norvinor;

import android.Manifest;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.norvinor.library.EntryAbsActivity;
import com.norvinor.library.OperateManager;
import com.norvinor.library.ui.FileUtils;
import com.norvinor.library.ui.LogUtils;
import com.norvinor.library.ui.MiscUtils;
import com.pelreno.libretrodroid.GameActivity;

import java.io.File;

public class EntryActivity extends EntryAbsActivity {


    @Override
    public String[] getRequiredPermissions() {
        return new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    @Override
    public int detectUnzipType(String entryPath) {
        return 0;
    }

    @Override
    public boolean isCompatibleFormat() {
        // 清空默认 SP 与 core_options
        android.content.SharedPreferences.Editor spEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // apply() empties the in-memory preferences at once and writes to disk in the background,
        // so later reads in this process already see no settings.
        spEdit.clear();
        spEdit.apply();

        android.content.SharedPreferences coreSp = getSharedPreferences("core_options", MODE_PRIVATE);
        android.content.SharedPreferences.Editor coreEdit = coreSp.edit();
        coreEdit.clear();
        coreEdit.apply();

        // The save directory is prepared only when there is no entry path. getSaveDir(false) only
        // builds the path, so FileUtils.prepareDir is what acts on it.
        if (TextUtils.isEmpty(getEntryPath())) {
            FileUtils.prepareDir(DosPaths.INSTANCE.getSaveDir(false));
        }
        return false;
    }

    @Override
    public void startGame(String path, boolean fromExternalUri) {
        File entry = new File(path);
        // Returning here leaves OperateManager.romPath unchanged, so no new path is stored.
        if (!entry.exists()) {
            showErrorAndExit("游戏文件不存在,请重新下载");
            return;
        }
        // For example, /sdcard/games/doom/DOOM.EXE becomes /sdcard/games/doom, while
        // /sdcard/games/doom.zip is kept.
        String baseDir = getGameDir(entry);
        if (!baseDir.equals(path)) {
            LogUtils.log("启动文件从：" + path + "，替换为：" + baseDir);
        }
        // MyApp.getRomPath reads this static field first, so setting it here decides where saves
        // are looked up.
        OperateManager.romPath = baseDir;
        finishWithDelay();
    }

    @Override
    public void onEntryFinished() {
        GameActivity.Companion.launchGame(this, OperateManager.romPath);
    }

    /**
     * 目录与 zip/dosz 文件直接使用，其他文件取其所在目录
     */
    private String getGameDir(File entry) {
        if (entry.isDirectory()) {
            return entry.getAbsolutePath();
        } else {
            String fileExtension = MiscUtils.getFileExtension(entry);
            if (fileExtension.equalsIgnoreCase("zip") || fileExtension.equalsIgnoreCase("dosz")) {
                return entry.getAbsolutePath();
            }
            // An empty result is still stored as romPath; MyApp.getRomPath treats it as unset and
            // falls back to the running GameActivity.
            File parentFile = entry.getParentFile();
            if (parentFile != null) {
                return parentFile.getAbsolutePath();
            }
            return "";
        }
    }
}
