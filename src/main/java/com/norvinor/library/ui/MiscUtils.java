/*
 * Static helpers that read an installed package's version code, take a file extension from a path,
 * and hide the soft keyboard, using the application context wherever a Context is needed.
 */
package com.norvinor.library.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norvinor.library.AiwuApplication;

import java.io.File;

/**
 * 辅助工具类
 * @noinspection unused
 */
public class MiscUtils {

    /**
     * 获取  app  对应包名的版本信息
     * @param packageName 包名
     * @return VersionCode
     */
    public static int getVersionCode(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            // -1 marks both an empty package name and a package that is not installed.
            return -1;
        }
        try {
            PackageInfo packageInfo = AiwuApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo == null ? -1 : packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 获取文件后缀名
     * @param file 文件
     * @return 后缀名
     */
    public static String getFileExtension(File file) {
        if (file == null) {
            return "";
        }
        return getExtensionFromPath(file.getPath());
    }

    /**
     * 获取文件后缀名
     * 例如
     * "aaa" => ""
     * "aa.a" => "a"
     * "a/touch.main.dart" => "dart"
     */
    public static String getExtensionFromPath(String path) {
        if (FileUtils.isBlank(path)) {
            return "";
        }
        int index = path.lastIndexOf('.');
        // A dot before the last separator belongs to a directory name, so "dir.v2/readme" gives
        // "". A trailing dot, as in "name.", also gives "", because the substring starts at the
        // end of the string.
        if (index == -1 || path.lastIndexOf(File.separator) >= index) {
            return "";
        } else {
            return path.substring(index + 1);
        }
    }

    /**
     * 隐藏键盘
     * @param view 调用系统键盘的View
     */
    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) AiwuApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
