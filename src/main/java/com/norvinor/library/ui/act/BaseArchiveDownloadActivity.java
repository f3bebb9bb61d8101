/*
 * Drives the download of one shared save. onCreate reads the intent extras and stops with an error
 * dialog when the archive id or root path is missing. Otherwise it checks or requests storage
 * permissions, after which requestArchiveInfo fetches the save's details from the server. Those
 * details fill the title, text and cover views, and downloadArchive fetches the cover and the save
 * file. ArchiveFileCallback and FileVerifyRunnable finish the job, calling back into
 * countDownload, unzipArchive and showDownloadSuccess or showDownloadError. Paths come from format
 * and formatSecondary of TextFormatter, and subclasses name the activity opened after success.
 */
package com.norvinor.library.ui.act;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import c.e.a.d.c_2;
import c.e.a.j.d_2;

import com.norvinor.AnimRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.library.bean.NetArchiveBean;
import com.norvinor.library.database.ArchiveDatabase;
import com.norvinor.library.listener.TextFormatter;
import com.norvinor.library.netWork.BaseBean;
import com.norvinor.library.netWork.DefaultCallback;
import com.norvinor.library.netWork.HttpHelper;
import com.norvinor.library.netWork.JsonCallback;
import com.norvinor.library.ui.view.HorizontalProgressBar;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.FileUtils;
import com.norvinor.library.ui.LogUtils;
import com.norvinor.library.ui.ToastUtils;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public abstract class BaseArchiveDownloadActivity extends AppCompatActivity implements TextFormatter {
    private static final String TAG = BaseArchiveDownloadActivity.class.getName();
    /**
     * 存档id
     */
    private int archiveId;
    /**
     * 用户id
     */
    private String userId;

    /**
     * 存档根目录
     */
    private String extraMarketPath;

    /**
     * 游戏目录
     */
    private String romName;
    /**
     * Package-private so ArchiveFileCallback can push transfer progress into it directly.
     */
    HorizontalProgressBar progressBar;
    private ImageView loadingIcon;
    private FrameLayout loadingLayout;
    private Animation loadingAnim;
    private ImageView coverView;
    private TextView titleView;
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_download_archive);
        readIntentExtras();
        // readIntentExtras stores -1 when archive_id is absent, so a missing id and an empty root
        // path both stop here, before initViews runs.
        if (archiveId == -1 || TextUtils.isEmpty(extraMarketPath)) {
            showInfoError();
            return;
        }
        initViews();
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        // The view fields may still be null when onCreate returned early, which is why
        // stopLoadingAnimation checks both loadingAnim and loadingIcon.
        super.onDestroy();
        c.e.a.a.h().a(this);
        stopLoadingAnimation();
    }

    /**
     * The cover file path, built by formatSecondary from the same three values that format uses
     * for the save path.
     */
    private String getCoverPath() {
        return formatSecondary(romName, extraMarketPath, archiveId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 200, the one checkPermissions sends, is handled; one denied permission
        // is enough to show a toast and finish.
        if (requestCode == 200) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                startDownloadFlow();
            } else {
                showMessageAndExit(getString(StringRes.error_no_permissions));
            }
        }
    }

    private void checkPermissions() {
        String[] permissions = getPermissions();
        if (permissions == null) {
            return;
        }
        // Every permission is checked, so one missing permission leads to a request for the whole
        // array. When all are already granted, the download flow starts at once, with no callback.
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            startDownloadFlow();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 200);
        }
    }

    /**
     * Overridable step run once permissions are in place; by default it only fetches the save's
     * details.
     */
    protected void startDownloadFlow() {
        requestArchiveInfo();
    }

    protected void showMessageAndExit(CharSequence message) {
        ToastUtils.showToast(message);
        finish();
    }

    /**
     * Default set of permissions asked for before any download.
     */
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private void readIntentExtras() {
        // archive_id is read as a long and narrowed to int; the -1 default marks it as absent.
        archiveId = (int) getIntent().getLongExtra("archive_id", -1L);
        // user_id may be null; countDownload then leaves it out of the count request.
        userId = getIntent().getStringExtra("user_id");
        extraMarketPath = getIntent().getStringExtra("extraMarketPath");
        romName = getIntent().getStringExtra("rom_name");
    }

    private void initViews() {
        loadingIcon = findViewById(IdRes.ivLoading);
        loadingLayout = findViewById(IdRes.layoutLoading);
        findViewById(IdRes.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        coverView = findViewById(IdRes.iv_cover);
        titleView = findViewById(IdRes.tv_title);
        contentView = findViewById(IdRes.tv_content);
        progressBar = findViewById(IdRes.progress_bar);
    }

    /**
     * The local save path. checkArchiveDownloaded, downloadFile and FileVerifyRunnable all use
     * this value, and an empty result makes downloadArchive show the info error instead of
     * downloading.
     */
    private String getFilePath() {
        return format(romName, extraMarketPath, archiveId);
    }

    /**
     * Returns true only when a non-empty file exists at filePath and the database holds a record
     * for the bean's id. In that case a dialog offers to download again (confirm) or leave
     * (cancel), and the caller must not download on its own. Otherwise it returns false and the
     * caller downloads at once.
     */
    private boolean checkArchiveDownloaded(String filePath, final NetArchiveBean bean) {
        File file = new File(filePath);
        if (file.exists() && file.length() > 0 && ArchiveDatabase.getInstance().getArchive(bean.getId()) != null) {
            DialogHelper.showConfirmCancelDialog(this, StringRes.archive_downloaded, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadArchive(bean);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, false);
            return true;
        }
        return false;
    }

    /**
     * unzipArchive calls this from the thread running FileVerifyRunnable, so the bar update is
     * posted to the UI thread.
     */
    private void updateProgress(final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.updateProgress(progress, false);
            }
        });
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        stopLoadingAnimation();
    }

    private void requestArchiveInfo() {
        // The request carries the archive id. The overrides show the loading overlay in e, hide it
        // in d, and in c either bind and download or show the info error.
        HttpHelper.<BaseBean<NetArchiveBean>>buildRequest("https://api.example/Get.aspx", this)
                .v("Act", "getSaveShare").t("Id", archiveId)
                .e(new JsonCallback<BaseBean<NetArchiveBean>>() {
            @Override
            public void b(d_2<BaseBean<NetArchiveBean>> response) {
                super.b(response);
                showInfoError();
            }

            @Override
            public void c(d_2<BaseBean<NetArchiveBean>> response) {
                BaseBean<NetArchiveBean> baseBean = response.a();
                // A null body, missing data or a non-zero code all count as failure.
                if (baseBean == null || baseBean.getData() == null || baseBean.getCode() != 0) {
                    showInfoError();
                    return;
                }
                NetArchiveBean bean = baseBean.getData();
                // The id comes from the intent, because the database lookup and the stored record
                // both key on bean.getId().
                bean.setId(archiveId);
                // Without a file link there is nothing to download, so this counts as an info
                // error.
                if (TextUtils.isEmpty(bean.getFileLink())) {
                    showInfoError();
                } else {
                    bindArchiveInfo(bean);
                    String filePath = getFilePath();
                    // When a copy is already stored, the dialog decides whether downloadArchive
                    // runs.
                    if (checkArchiveDownloaded(filePath, bean)) {
                        return;
                    }

                    downloadArchive(bean);
                }
            }

            @Override
            public void d() {
                super.d();
                hideLoading();
            }

            @Override
            public void e(c.e.a.k.b.c_2<BaseBean<NetArchiveBean>, ? extends c.e.a.k.b.c_2> request) {
                super.e(request);
                showLoading();
            }
        });
    }

    private void showInfoError() {
        // The guard keeps a dialog from being attached to a finishing or destroyed activity; its
        // button closes the activity.
        if (!isFinishing() && !isDestroyed()) {
            DialogHelper.showMessage(this, StringRes.download_archive_info_error, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * The cover view first shows any cover file already on disk from an earlier download, and
     * downloadCover replaces it once a fresh one arrives. An empty cover URL hides the view.
     */
    private void bindArchiveInfo(NetArchiveBean bean) {
        if (TextUtils.isEmpty(bean.getCover())) {
            coverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);
            String coverPath = getCoverPath();
            if (!TextUtils.isEmpty(coverPath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                if (bitmap != null) {
                    coverView.setImageBitmap(bitmap);
                }
            }
        }
        titleView.setText(bean.getName());
        contentView.setText(bean.getContent());
    }

    private void downloadArchive(final NetArchiveBean bean) {
        // Also called again from the re-download dialog and from the retry button of
        // showDownloadError, so each retry fetches the cover as well.
        String filePath = getFilePath();
        final String coverPath = getCoverPath();
        String coverUrl = bean.getCover();
        // With a cover URL but an empty cover path, the cover is skipped and the save is still
        // downloaded.
        if (!TextUtils.isEmpty(coverUrl) && !TextUtils.isEmpty(coverPath)) {
            downloadCover(coverUrl, coverPath);
        }
        // The cover request above is already sent even when the save path turns out to be empty
        // here.
        if (TextUtils.isEmpty(filePath)) {
            showInfoError();
        } else {
            downloadFile(filePath, coverPath, bean);
        }
    }

    /**
     * The activity that launchTargetActivity opens after a successful download.
     */
    protected abstract Class<? extends Activity> getTargetActivityClass();

    private void downloadFile(final String filePath, final String coverPath, final NetArchiveBean bean) {
        String url = bean.getFileLink();
        String md5 = bean.getMd5();
        // Zip detection looks only at the URL suffix and is case-sensitive, so a link ending in
        // ".ZIP" is treated as a plain file saved straight to filePath.
        final boolean isZip = url.endsWith(".zip");
        File file = new File(filePath);
        // zip archives keep the server's file name so they can be extracted afterwards
        HttpHelper.<File>buildRequest(url, this).r("Referer", "http://web.example/")
                .e(new ArchiveFileCallback(this, file.getParent(),
                        isZip ? null : file.getName(), bean, md5, isZip, filePath, coverPath));
    }

    /**
     * Writes the cover to coverPath, then the c override decodes it and shows it; a file that does
     * not decode leaves the view unchanged.
     */
    private void downloadCover(String coverUrl, final String coverPath) {
        File file = new File(coverPath);
        HttpHelper.<File>buildRequest(coverUrl, this).r("Referer", "http://web.example/")
                .e(new c_2(file.getParent(), file.getName()) {
            @Override
            public void c(d_2<File> response) {
                LogUtils.log(TAG, "图片下载完成：" + response.a().getAbsolutePath());
                Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                if (bitmap != null) {
                    coverView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Called by ArchiveFileCallback once a transfer ends. It sends the save id and, when present,
     * the user id to the count endpoint, and hands the reply to a DefaultCallback.
     */
    final void countDownload() {
        c.e.a.k.a<Object> request = HttpHelper.buildRequest("https://api.example/Count.aspx",
                this).v("Act", "DownSave").t("SaveId", archiveId);
        if (!TextUtils.isEmpty(userId)) {
            request.v("UserId", userId);
        }
        request.e(new DefaultCallback<>());
    }

    final void showDownloadSuccess() {
        // Reached through ShowDownloadSuccessRunnable. Confirm opens the target activity and
        // cancel closes this one.
        if (!isFinishing() && !isDestroyed()) {
            DialogHelper.showConfirmCancelDialog(this, StringRes.download_archive_success, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchTargetActivity();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, false);
        }
    }

    protected void launchTargetActivity() {
        // The game id defaults to 0 and both flags to false when the incoming intent lacks them;
        // all are passed on unchanged.
        long archiveGameId = getIntent().getLongExtra("extraMarketGameId", 0);
        String archiveGameName = getIntent().getStringExtra("extraMarketGameName");
        boolean archiveDeleteZip = getIntent().getBooleanExtra("extraMarketDeleteZip", false);
        boolean anyArchiveSaleController = getIntent().getBooleanExtra("extraMarketSaleController", false);
        Intent intent = new Intent(this, getTargetActivityClass());
        intent.putExtra("extraMarketPath", extraMarketPath);
        intent.putExtra("extraMarketGameId", archiveGameId);
        intent.putExtra("extraMarketGameName", archiveGameName);
        intent.putExtra("extraMarketDeleteZip", archiveDeleteZip);
        intent.putExtra("extraMarketSaleController", anyArchiveSaleController);
        // With FLAG_ACTIVITY_CLEAR_TOP, an instance of the target already in the task is brought
        // forward and the activities above it are cleared; this one then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Shared by failed transfers, failed digest checks and failed extraction; confirm restarts
     * downloadArchive from the start.
     */
    final void showDownloadError(final NetArchiveBean bean) {
        if (!isFinishing() && !isDestroyed()) {
            DialogHelper.showConfirmCancelDialog(this, StringRes.download_archive_error, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A download that reached 100 % stopped the bar; the retry starts it afresh.
                    progressBar.reset();
                    downloadArchive(bean);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, false);
        }
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        startLoadingAnimation();
    }

    /**
     * The animation is loaded once and reused each time the overlay is shown.
     */
    private void startLoadingAnimation() {
        if (loadingAnim == null) {
            loadingAnim = AnimationUtils.loadAnimation(this, AnimRes.loading_anim);
        }
        loadingIcon.startAnimation(loadingAnim);
    }

    private void stopLoadingAnimation() {
        if (loadingAnim != null) {
            loadingAnim.cancel();
        }
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
        }
    }

    /**
     * 解压Zip文件
     *
     * @param srcFile  zip源文件
     * @param destPath 解压目标路径
     * @return 是否解压成功
     */
    final boolean unzipArchive(File srcFile, String destPath) {
        ZipFile zipFile = null;
        try {
            // The bar is reset on the UI thread because extraction progress reuses it after the
            // transfer filled it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.reset();
                }
            });
            // Extraction progress is measured against the size of the zip file itself.
            long archiveTotalSize = FileUtils.getFileSize(srcFile.getAbsolutePath());
            // Entry names are decoded as GBK.
            zipFile = new ZipFile(srcFile, "GBK");
            Enumeration<ZipEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    // The first entry that is not a .txt is written to destPath itself, whatever its
                    // name in the archive.
                    File destFile = new File(destPath);
                    String name = entry.getName();
                    // Entries named ".txt" are skipped, and an entry is written only if
                    // createOrExistsFile succeeds for destPath.
                    if (!name.endsWith(".txt") && FileUtils.createOrExistsFile(destFile)) {
                        InputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry));

                        OutputStream outputStream = new FileOutputStream(destFile);
                        byte[] buffer = new byte[1024];
                        int len = inputStream.read(buffer);
                        long currentSize = 0;
                        long lastReportTime = 0;
                        while (len != -1) {
                            outputStream.write(buffer, 0, len);
                            currentSize += len;
                            // Reports at most every 100 ms, plus whenever the total is reached.
                            // lastReportTime starts at 0, so the first chunk always reports.
                            if (System.currentTimeMillis() - lastReportTime >= 100 || currentSize >= archiveTotalSize) {
                                lastReportTime = System.currentTimeMillis();
                                // Example: 512 bytes written out of 2048 gives 512 * 1.0f / 2048 *
                                // 100 = 25.
                                float progress = currentSize * 1.0f / archiveTotalSize * 100;
                                updateProgress(progress);
                            }
                            len = inputStream.read(buffer);
                        }
                        inputStream.close();
                        outputStream.close();
                        // The first written entry ends the method: the source zip is closed and
                        // deleted, true is returned and later entries are not read.
                        zipFile.close();
                        srcFile.delete();
                        return true;
                    }
                }
            }
            // Reached only when no entry qualified, for example a zip holding only .txt files and
            // folders; the zip is kept and false is returned.
            zipFile.close();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O error the zip is closed quietly and false is returned; the source file is
            // not deleted.
            ZipFile.closeQuietly(zipFile);
            return false;
        }
    }
}
