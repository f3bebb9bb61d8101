/*
 * Posted to the main thread by ShareCheatTask, this launches the market's cheat-share deep link.
 * The intent carries the built list, the rom name, the game id and the calling activity's class
 * name. It then hands the result callback and a ShowShareCheatErrorTask to
 * ActivityResultHelper.startForResult.
 */
package com.norvinor.library;

import android.content.Intent;
import android.net.Uri;

import com.norvinor.ToShareCheatBean;
import com.norvinor.library.ui.ActivityResultHelper;

import java.util.ArrayList;

class ShareCheatIntentTask implements Runnable {
    final ShareCheatTask task;
    final ArrayList<ToShareCheatBean> shareItems;

    ShareCheatIntentTask(ShareCheatTask task, ArrayList<ToShareCheatBean> shareItems) {
        this.task = task;
        this.shareItems = shareItems;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("aiwu://com.norvinor.market/shareCheatCodesV2"));
        // ArrayList matches the Serializable overload of putExtra, so every ToShareCheatBean in
        // the list must be serializable for the intent to be delivered.
        intent.putExtra("cheat_codes", shareItems);
        intent.putExtra("name", OperateManager.romName);
        intent.putExtra("id", OperateManager.marketGameId);
        intent.putExtra("back_activity", task.activity.getClass().getCanonicalName());

        ActivityResultHelper.startForResult(task.activity, intent,
                task.callback, new ShowShareCheatErrorTask(this));
    }
}
