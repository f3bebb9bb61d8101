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
     * makir 取默认值（true）的调用入口：mask 第 1 位置位时使用默认值。
     */
    public static String getSaveDir$default(DosPaths paths, boolean makir, int mask, Object marker) {
        // When mask bit 1 is set, true is used even if makir is false. marker is ignored. mask 1
        // with makir false still creates the directory.
        return paths.getSaveDir((mask & 1) != 0 ? true : makir);
    }

    /**
     * makir 取默认值（true）的调用入口：mask 第 1 位置位时使用默认值。
     */
    public static String getSystemDir$default(DosPaths paths, boolean makir, int mask, Object marker) {
        return paths.getSystemDir((mask & 1) != 0 ? true : makir);
    }

    /**
     * 存档目录：模拟器目录下的 dos/save，makir 为 true 时创建目录。
     */
    public final String getSaveDir(boolean makir) {
        // Plain concatenation, so an emulator directory with a trailing slash yields "//dos/save".
        String path = ShareHelper.getEmulatorDir() + "/dos/save";
        // With false, nothing is created and the path may not exist yet.
        if (makir) FileUtils.createDir(new File(path));
        return path;
    }

    /**
     * 系统目录：模拟器目录下的 dos/system，makir 为 true 时创建目录。
     */
    public final String getSystemDir(boolean makir) {
        String path = ShareHelper.getEmulatorDir() + "/dos/system";
        if (makir) FileUtils.createDir(new File(path));
        return path;
    }
}
