/*
 * Error runnable that ShareCheatIntentTask passes to ActivityResultHelper.startForResult; it shows
 * the share-cheat error message on the activity reached through intentTask.task.
 */
package com.norvinor.library;

import android.app.Activity;

import com.norvinor.StringRes;
import com.norvinor.library.ui.DialogHelper;

class ShowShareCheatErrorTask implements Runnable {
    final ShareCheatIntentTask intentTask;

    ShowShareCheatErrorTask(ShareCheatIntentTask intentTask) {
        this.intentTask = intentTask;
    }

    @Override
    public void run() {
        Activity activity = intentTask.task.activity;
        DialogHelper.showMessage(activity,
                activity.getString(StringRes.share_cheat_error));
    }
}
