/*
 * Converts the cheat groups into share beans on the TaskExecutor thread, then posts a
 * ShareCheatIntentTask to the main thread. A group without children becomes one entry holding its
 * own code. A group with children becomes one entry holding only its share-selected children, and
 * it must have at least two of them. Its fields are read later by ShareCheatIntentTask and
 * ShowShareCheatErrorTask through the task reference.
 */
package com.norvinor.library;

import android.app.Activity;

import com.norvinor.StringRes;
import com.norvinor.ToShareCheatBean;
import com.norvinor.library.bean.CheatChildBean;
import com.norvinor.library.bean.CheatGroupBean;
import com.norvinor.library.ui.ActivityResultHelper;
import com.norvinor.library.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

class ShareCheatTask implements Runnable {
    final List<CheatGroupBean> cheatGroups;
    final Activity activity;
    final ActivityResultHelper.ResultCallback callback;

    ShareCheatTask(List<CheatGroupBean> cheatGroups, Activity activity, ActivityResultHelper.ResultCallback callback) {
        this.cheatGroups = cheatGroups;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        ArrayList<ToShareCheatBean> toShareCheatBeans = new ArrayList<>();

        for (CheatGroupBean cheatGroup : cheatGroups) {
            if (!cheatGroup.haveChildren()) {
                toShareCheatBeans.add(new ToShareCheatBean(cheatGroup.getDesc(), cheatGroup.getCheatCode()));
                continue;
            }

            List<ToShareCheatBean> items = new ArrayList<>();

            for (CheatChildBean childBean : cheatGroup.getChildren()) {
                if (childBean.isShareSelected()) {
                    items.add(new ToShareCheatBean(childBean.getDesc(), childBean.getCheatCode()));
                }
            }

            // Failing this check aborts the whole share, not just this group. For example, a group
            // with one selected child shows the toast naming that group and returns, so nothing is
            // posted even for groups already collected.
            if (items.size() < 2) {
                String tips = AiwuApplication.getContext().getString(StringRes.share_cheat_group_item_no_2, cheatGroup.getDesc());
                ToastUtils.showToast(tips);
                return;
            }

            // The third argument is the inverse of the group's checkbox flag.
            toShareCheatBeans.add(new ToShareCheatBean(cheatGroup.getDesc(), items,!cheatGroup.isCheckbox()));
        }

        ShareHelper.postToMainThread(new ShareCheatIntentTask(this, toShareCheatBeans));
    }
}
