/*
 * Handles one save-file download started by BaseArchiveDownloadActivity.downloadFile. The override
 * c reports the download to the server, checks the received file against the expected MD5 and
 * passes it to a FileVerifyRunnable on TaskExecutor. The override b shows the error dialog. The
 * fields carry the activity, bean and paths to that runnable, which reads them after the transfer
 * ends.
 */
package com.norvinor.library.ui.act;

import android.text.TextUtils;

import c.e.a.d.c_2;
import c.e.a.j.d_2;

import com.norvinor.library.bean.NetArchiveBean;
import com.norvinor.library.ui.FileUtils;
import com.norvinor.library.ui.TaskExecutor;

import java.io.File;

class ArchiveFileCallback extends c_2 {
    final BaseArchiveDownloadActivity activity;
    final NetArchiveBean bean;
    final String md5;
    final boolean isZip;
    final String filePath;
    final String coverPath;

    /**
     * destFileDir and destFileName go to the superclass; downloadFile passes a null name for zip
     * links.
     */
    ArchiveFileCallback(BaseArchiveDownloadActivity activity, String destFileDir, String destFileName, NetArchiveBean bean, String md5, boolean isZip, String filePath, String coverPath) {
        super(destFileDir, destFileName);
        this.activity = activity;
        this.bean = bean;
        this.md5 = md5;
        this.isZip = isZip;
        this.filePath = filePath;
        this.coverPath = coverPath;
    }

    @Override
    public void b(d_2<File> response) {
        super.b(response);
        // The same retry dialog follows a missing file or a digest mismatch in c.
        activity.showDownloadError(bean);
    }

    @Override
    public void c(d_2<File> response) {
        // The count request is sent before the file checks below, so it is made whatever their
        // result.
        activity.countDownload();
        File outputFile = response.a();
        // An empty MD5 on the bean skips the digest check; otherwise the file's digest must match,
        // ignoring case.
        if (outputFile.exists() && (TextUtils.isEmpty(bean.getMd5()) || FileUtils.getFileMd5(
                outputFile).equalsIgnoreCase(md5))) {
            // Extraction and the database write are handed to TaskExecutor rather than done here.
            TaskExecutor.getInstance().execute(new FileVerifyRunnable(this, outputFile));
        } else {
            activity.showDownloadError(bean);
        }
    }

    @Override
    public void f(c.e.a.j.c_2 progress) {
        super.f(progress);
        activity.progressBar.updateProgress(progress.f * 100, true);
    }
}
