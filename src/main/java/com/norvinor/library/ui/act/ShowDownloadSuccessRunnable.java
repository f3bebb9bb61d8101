/*
 * Posted to the UI thread by FileVerifyRunnable after the record is saved, to show the success
 * dialog.
 */
package com.norvinor.library.ui.act;

class ShowDownloadSuccessRunnable implements Runnable {
    final FileVerifyRunnable verifyRunnable;

    ShowDownloadSuccessRunnable(FileVerifyRunnable verifyRunnable) {
        this.verifyRunnable = verifyRunnable;
    }

    public void run() {
        verifyRunnable.callback.activity.showDownloadSuccess();
    }
}
