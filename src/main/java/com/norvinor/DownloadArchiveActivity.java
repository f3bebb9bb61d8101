package com.norvinor;

import android.app.Activity;

import com.norvinor.library.ui.act.BaseArchiveDownloadActivity;

import java.io.File;

/**
 * 存档文件下载Activity
 *
 * 存档 .sav 与截图 .png 放在 ROM 所在目录，
 * 命名：25state_version_0_%d.sav / .png（%d 为槽位号）。
 */
public class DownloadArchiveActivity extends BaseArchiveDownloadActivity {


    @Override
    protected Class<? extends Activity> getTargetActivityClass() {
        return EntryActivity.class;
    }

    @Override
    public String format(String romName, String romPath, int slot) {
        // Must build the same name as SaveStateManager.getFileName, or downloaded slots are not
        // found. romName is ignored; files go to the ROM's directory.
        return new File(MyApp.getGameDir(romPath), "25state_version_0_" + slot + ".sav").getAbsolutePath();
    }

    @Override
    public String formatSecondary(String romName, String romPath, int slot) {
        return new File(MyApp.getGameDir(romPath), "25state_version_0_" + slot + ".png").getAbsolutePath();
    }
}
