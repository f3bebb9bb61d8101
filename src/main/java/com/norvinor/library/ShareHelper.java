/*
 * Static helpers for sharing saves and cheats with the market app, using fixed folders under
 * external storage. shareArchive copies the archive and its optional cover into the temp state
 * folder on TaskExecutor while a cancellable dialog is shown. On success it opens the market's
 * upload deep link on the main thread, and on failure it shows an error toast. shareCheats checks
 * the game id and hands the work to ShareCheatTask. Both take their activity from
 * OperateManager.getCallback() and stop if that activity is null, finishing or destroyed.
 */
package com.norvinor.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.norvinor.StringRes;
import com.norvinor.library.bean.ArchiveBean;
import com.norvinor.library.bean.CheatGroupBean;
import com.norvinor.library.ui.ActivityResultHelper;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.FileUtils;
import com.norvinor.library.ui.MiscUtils;
import com.norvinor.library.ui.TaskExecutor;
import com.norvinor.library.ui.ToastUtils;
import com.norvinor.library.dialog.TipDialog;

import java.io.File;
import java.util.List;

public class ShareHelper {

    /**
     * All three paths are built once, when the class is initialised.
     */
    private static final String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/25game";
    private static final String stateTempDir = appDir + "/state/temp";
    private static final String emulatorDir = appDir + "/emulator";

    /**
     * 模拟器目录
     * @return 模拟器目录
     */
    public static String getEmulatorDir (){
        // Failures to create the folder are printed and swallowed; the path is returned either
        // way.
        try {
            File dir = new File(emulatorDir);
            FileUtils.ensureDirectory(dir);
        }catch (Exception e){
            e.printStackTrace();
        }

        return emulatorDir;
    }

    /**
     * 分享存档
     * @param archiveBean 存档对象
     */
    public static void shareArchive(ArchiveBean archiveBean){
        Activity activity = OperateManager.getCallback().getActivity();
        if(activity == null || activity.isFinishing() || activity.isDestroyed()){
            return;
        }

        int versionCode = MiscUtils.getVersionCode("com.norvinor.market");
        // Any installed market version code below 2306 gets an update message and no share. For
        // example, 2305 shows the dialog and returns.
        if(versionCode < 2306){
            String tips = activity.getString(StringRes.need_update_market, "2.3.0.6");
            DialogHelper.showMessage(activity, tips);
            return;
        }

        // A one-element array lets the anonymous listener set a flag that the worker thread reads.
        // The copy is not interrupted; the flag is checked only after the archive copy succeeds.
        final boolean[] cancel = {false};
        TipDialog dialog = DialogHelper.showDialogWithDefaultTitle(activity,
                activity.getString(StringRes.copying_archive),
                activity.getString(StringRes.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel[0] = true;
                    }
                }, null, null);

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File srcFile = new File(archiveBean.getLocalFilePath());
                    File destFile =new File(stateTempDir, srcFile.getName());

                    String picturePath = null;
                    // The cover copy below is attempted even when this copy fails, but the result
                    // is used only when copied is true.
                    boolean copied = FileUtils.copyFile(srcFile, destFile);

                    if(!TextUtils.isEmpty(archiveBean.getLocalPicturePath())){
                        File srcPicture = new File(archiveBean.getLocalPicturePath());
                        File destPicture =new File(stateTempDir, srcPicture.getName());
                        boolean pictureCopied = FileUtils.copyFile(srcPicture, destPicture);
                        if(pictureCopied){
                            picturePath = destPicture.getAbsolutePath();
                        }
                    }

                    if(copied){
                        // When the user has cancelled, the worker returns without posting either
                        // the upload or the error task.
                        if(cancel[0]){
                            return;
                        }
                        String filePath = destFile.getAbsolutePath();

                        final String finalPicturePath = picturePath;
                        AiwuApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("aiwu://com.norvinor.market/uploadEmuGameBackupFile"));
                                intent.putExtra("file", filePath);

                                if(!TextUtils.isEmpty(finalPicturePath)){
                                    intent.putExtra("cover", finalPicturePath);
                                }

                                intent.putExtra("name", OperateManager.romName);
                                intent.putExtra("id", OperateManager.marketGameId);
                                intent.putExtra("back_activity", activity.getClass().getCanonicalName());
                                // Needed because the intent is started from the main-handler post
                                // rather than from within the activity's own call.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        });

                        // This return keeps the error path below for the cases where the archive
                        // copy returned false or an exception was thrown.
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        ToastUtils.showToast(StringRes.share_archive_error);
                    }
                });
            }
        });

    }

    /**
     * 分享作弊码
     * @param cheatGroups 作弊码
     */
    public static void shareCheats(List<CheatGroupBean> cheatGroups, ActivityResultHelper.ResultCallback callback){
        Activity activity = OperateManager.getCallback().getActivity();
        if(activity == null || activity.isFinishing() || activity.isDestroyed()){
            return;
        }

        // A marketGameId of 0 counts as an invalid game id, and the share stops before any work
        // starts.
        if(OperateManager.marketGameId == 0){
            ToastUtils.showToast(StringRes.aiwu_game_id_error);
            return;
        }

        // Argument checks end here; from this point the group conversion runs on the executor
        // thread.
        TaskExecutor.getInstance().execute(new ShareCheatTask(cheatGroups,activity,callback));
    }

    /**
     * 提交到主线程
     * @param runnable 指令
     */
    static void postToMainThread(Runnable runnable){
        // Runs the runnable on the main thread through the application's main Handler;
        // ShareCheatTask uses this to leave the executor thread.
        AiwuApplication.getMainHandler().post(runnable);
    }

}
