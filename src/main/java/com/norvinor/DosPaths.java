package com.norvinor;

import com.norvinor.library.ShareHelper;
import com.norvinor.library.ui.FileUtils;

import java.io.File;

/**
 * dos 游戏的运行时路径集合。
 */
public final class DosPaths {

    private DosPaths() {
    }

    public static final DosPaths INSTANCE = new DosPaths();

    /**
     * makeDir 取默认值（true）的调用入口：mask 第 1 位置位时使用默认值。
     */
    public static String getSaveDir$default(DosPaths paths, boolean makeDir, int mask, Object marker) {
        // When mask bit 1 is set, true is used even if makeDir is false. marker is ignored. mask 1
        // with makeDir false still creates the directory.
        return paths.getSaveDir((mask & 1) != 0 ? true : makeDir);
    }

    /**
     * makeDir 取默认值（true）的调用入口：mask 第 1 位置位时使用默认值。
     */
    public static String getSystemDir$default(DosPaths paths, boolean makeDir, int mask, Object marker) {
        return paths.getSystemDir((mask & 1) != 0 ? true : makeDir);
    }

    /**
     * 存档目录：模拟器目录下的 dos/save，makeDir 为 true 时创建目录。
     */
    public final String getSaveDir(boolean makeDir) {
        // Plain concatenation, so an emulator directory with a trailing slash yields "//dos/save".
        String path = ShareHelper.getEmulatorDir() + "/dos/save";
        // With false, nothing is created and the path may not exist yet.
        if (makeDir) FileUtils.createDir(new File(path));
        return path;
    }

    /**
     * 系统目录：模拟器目录下的 dos/system，makeDir 为 true 时创建目录。
     */
    public final String getSystemDir(boolean makeDir) {
        String path = ShareHelper.getEmulatorDir() + "/dos/system";
        if (makeDir) FileUtils.createDir(new File(path));
        return path;
    }
}
