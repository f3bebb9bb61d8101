/*
 * Finishes a download that passed its digest check. For a zip it first extracts the save into
 * callback.filePath through unzipArchive, and posts the error dialog if that returns false.
 * Otherwise it builds a LocalArchiveRecord from the bean and the paths, saves it in
 * ArchiveDatabase and posts the success dialog. Both dialogs go through runOnUiThread.
 */
package com.norvinor.library.ui.act;

import android.text.format.DateFormat;

import com.norvinor.library.database.ArchiveDatabase;
import com.norvinor.library.database.bean.LocalArchiveRecord;

import java.io.File;

class FileVerifyRunnable implements Runnable {
    final ArchiveFileCallback callback;
    final File file;

    FileVerifyRunnable(ArchiveFileCallback callback, File file) {
        this.callback = callback;
        this.file = file;
    }

    public void run() {
        // A plain file was already written to filePath by the transfer, so only zips go through
        // extraction.
        if (callback.isZip && !callback.activity.unzipArchive(file, callback.filePath)) {
            callback.activity.runOnUiThread(new ShowDownloadErrorRunnable(this));
        } else {
            int id = callback.bean.getId();
            String name = callback.bean.getName();
            String content = callback.bean.getContent();
            // The save time is the save file's modification time in yyyy/MM/dd HH:mm form (a
            // downloaded zip is gone by now, so it is read from filePath).
            String saveTime = DateFormat.format("yyyy/MM/dd HH:mm", new File(callback.filePath).lastModified()).toString();
            // The cover path is stored whether or not a cover was downloaded.
            String cover = callback.coverPath;
            String uploadTime = callback.bean.getFileTime();
            String localFilePath = callback.filePath;
            LocalArchiveRecord archive = new LocalArchiveRecord(id, name, content, saveTime, cover, localFilePath, uploadTime);
            // checkArchiveDownloaded later looks this record up by the bean's id.
            ArchiveDatabase.getInstance().saveArchive(archive);
            callback.activity.runOnUiThread(new ShowDownloadSuccessRunnable(this));
        }
    }
}
