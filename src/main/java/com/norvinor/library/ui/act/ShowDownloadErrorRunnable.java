/*
 * Posted to the UI thread by FileVerifyRunnable when extraction fails, to show the retry dialog
 * for the callback's bean.
 */
package com.norvinor.library.ui.act;

class ShowDownloadErrorRunnable implements Runnable {
    final FileVerifyRunnable verifyRunnable;

    ShowDownloadErrorRunnable(FileVerifyRunnable verifyRunnable) {
        this.verifyRunnable = verifyRunnable;
    }

    public void run() {
        verifyRunnable.callback.activity.showDownloadError(verifyRunnable.callback.bean);
    }
}
