/*
 * Abstract entry screen that shows a loading animation and an orientation-specific background,
 * checks how it was launched and obtains the permissions a subclass asks for. onCreate runs the
 * launch check, then onPrepare, then requestPermissions. Once permissions are held, startEntry
 * reads the path and extras and copies game details into OperateManager's statics. It then either
 * starts at once or extracts the archive on TaskExecutor and starts on the UI thread afterwards.
 * Subclasses choose the unzip type, the format check and the final hand-off, and may call
 * finishWithDelay to close after a minimum display time.
 */
package com.norvinor.library;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.norvinor.AnimRes;
import com.norvinor.DrawableRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.DisplayUtils;
import com.norvinor.library.ui.FileUtils;
import com.norvinor.library.ui.SimulatorConfig;
import com.norvinor.library.ui.TaskExecutor;
import com.norvinor.library.ui.ToastUtils;
import com.norvinor.library.dialog.TipDialog;

import java.io.File;
import java.util.List;
import java.util.Set;

import app.activity.stack.ActivityStack;

public abstract class EntryAbsActivity extends FragmentActivity {

    /**
     * Set when startEntry gets past its checks; finishWithDelay measures from it, and it stays 0
     * if startEntry never got that far.
     */
    private long startTime;
    private Animation loadingAnim;
    private ImageView loadingImage;
    private ImageView bgImageView;
    private TextView loadingTip;
    /**
     * Kept so that back presses do not stack a second dialog, and so that onDestroy can dismiss
     * it.
     */
    private TipDialog exitDialog;

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly, because super.onBackPressed is not called and
        // only the dialog's confirm button calls finish. A press while the dialog is showing does
        // nothing.
        if (exitDialog == null || !exitDialog.isShowing()) {
            exitDialog = DialogHelper.showConfirmDialog(this, StringRes.entry_exit_tip, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The background drawable depends on orientation, so it is chosen again on each
        // configuration change this activity receives.
        updateBackground();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_entry);
        bgImageView = findViewById(IdRes.imageView);
        loadingImage = findViewById(IdRes.ivLoading);
        loadingTip = findViewById(IdRes.tvLoadingTip);
        // Orientation and background are set before any launch check, so even a launch that exits
        // with an error does so in the requested orientation.
        applyOrientation();
        updateBackground();
        startLoadingAnimation();

        Bundle bundle = getIntent().getExtras();
        // Launch check for starts that are not external. If there are no extras, or the launcher
        // category is present (the && binds tighter, so extras do not matter then),
        // isHandledAsShortcut or isSingleFileSupported must claim the start; otherwise the screen
        // shows an error and finishes.
        if (!isFromExternalUri()) {
            Set<String> categories = getIntent().getCategories();
            if (bundle == null || categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                // A true result from either hook means the subclass has taken over the launch, so
                // onPrepare and the permission request are skipped.
                if (isHandledAsShortcut()) {
                    return;
                }
                if (isSingleFileSupported()) {
                    return;
                }
                showErrorAndExit("获取错误，请使用诺瓦应用中心打开");
                return;
            }
        }
        // onPrepare runs first because requestPermissions may call startEntry synchronously when
        // everything is already granted.
        onPrepare();
        requestPermissions();

    }

    /**
     * Both hooks default to false, so without an override a launcher start always ends in the
     * error exit.
     */
    public boolean isHandledAsShortcut() {
        return false;
    }

    public boolean isSingleFileSupported() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        if (loadingAnim != null) {
            loadingAnim.cancel();
        }
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    /**
     * 在请求权限前调用此方法
     */
    public void onPrepare() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 200 matches the request code passed in requestPermissions. A single result other than
        // PERMISSION_GRANTED ends the screen with an error; otherwise startEntry runs with the
        // launch action.
        switch (requestCode) {
            case 200:
                boolean allGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    startEntry(getMarketAction());
                } else {
                    showErrorAndExit(getString(StringRes.error_no_permissions));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取权限
     *
     * @return String[]
     */
    public abstract String[] getRequiredPermissions();

    /**
     * 请求权限,且权限获取成功后调用startEntry
     */
    protected void requestPermissions() {
        boolean isGranted = true;
        // A null array returns without ever calling startEntry, while an empty array passes the
        // loop and starts at once.
        String[] permissions = getRequiredPermissions();
        if (permissions == null) {
            return;
        }
        // Every permission is checked without stopping early, and the request then asks for the
        // whole array again, including those already held.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }
        if (isGranted) {
            startEntry(getMarketAction());
        } else {
            ActivityCompat.requestPermissions(this, permissions, 200);
        }
    }

    /**
     * 设置启动的模拟器为横屏或竖屏
     */
    protected void applyOrientation() {
        int orientation;
        // Action 3 follows the activity behind. For any other action the last saved layout
        // position decides, and only values above 10 give portrait: 12 is portrait, 10 is sensor
        // landscape.
        if (getMarketAction() != 3) {
            int positionNo = SimulatorConfig.getInstance().getLastConfigPosition();
            if (positionNo > 10) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        setRequestedOrientation(orientation);
    }

    /**
     * 是否由外部Uri打开
     *
     * @return boolean
     */
    protected boolean isFromExternalUri() {
        Uri data = getIntent().getData();
        // No data means the start is not external. Otherwise data counts as external unless its
        // text contains the scheme prefix tested here anywhere in the string.
        return data != null && !data.toString().contains("nova://");
    }

    /**
     * 开始进入游戏，需要时先解压
     */
    protected void startEntry(int action) {
        // Action 3 never reaches the path or a game start. An incompatible format shows the
        // message and finishes, while a compatible one returns and leaves this screen open.
        if (action == 3) {
            if (!isCompatibleFormat()) {
                showErrorAndExit(getString(StringRes.reset_settings_success_tip));
            }
            return;
        }
        String path = getEntryPath();
        // When needsPreparation is true, the null check and the storage-location check are
        // skipped, so a null path reaches detectUnzipType and resolveExtractPath.
        if (!needsPreparation()) {
            if (path == null) {
                showErrorAndExit(getString(StringRes.error));
                return;
            }
            // Only on Android 11 or later with a path containing android/data, compared in lower
            // case, does the screen exit; the empty branch lets every other path through. Example:
            // /storage/emulated/0/Android/data/x/a.zip on API 30 exits.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && !path.toLowerCase().contains("android/data"))) {
            } else {
                showErrorAndExit(getString(StringRes.error_android11));
                return;
            }
        }
        startTime = System.currentTimeMillis();
        // These statics are filled before startGame so the game side can read them. The cheat
        // cache is cleared so the next getCheatData fetches for this game, and the started flag is
        // reset.
        OperateManager.marketGameId = getMarketGameId();
        OperateManager.romName = getMarketGameName();
        OperateManager.saleController = getMarketSaleController();
        OperateManager.clearCheatData();
        OperateManager.setStarted(false);
        final int unzipType = detectUnzipType(path);
        final String extractPath = resolveExtractPath(unzipType, path);
        // Type 0 starts synchronously on the calling thread, and a non-empty resolveExtractPath
        // result replaces the original path.
        if (unzipType == 0) {
            // 无需解压，直接启动
            if (!TextUtils.isEmpty(extractPath)) {
                path = extractPath;
            }
            OperateManager.romPath = path;
            startGame(path, isFromExternalUri());
            return;
        }
        // The anonymous Runnable needs an effectively final copy of path, which may have been
        // reassigned above.
        final String finalPath = path;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String uncompressedPath;
                // Type 1 uses the path returned by FileUtils.unzip unless resolveExtractPath gave
                // one. Every other non-zero type goes through unzipToList with the subclass's copy
                // and clean-on-exit choices.
                if (unzipType == 1) {
                    uncompressedPath = FileUtils.unzip(finalPath, new FileUtils.ProgressCallback() {
                        @Override
                        public void onProgress(long done, long total, final int progress) {
                            // Progress updates are posted through runOnUi, so they stop being
                            // posted once the screen is finishing or destroyed.
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    showLoadingTip(getString(StringRes.unzip_progress_tip, progress));
                                }
                            });
                        }
                    });
                    if (!TextUtils.isEmpty(extractPath)) {
                        uncompressedPath = extractPath;
                    }
                } else {
                    List<String> list = FileUtils.unzipToList(finalPath, false, isCopyEnabled(), isCleanOnExit(), new FileUtils.ProgressCallback() {
                        @Override
                        public void onProgress(long done, long total, final int progress) {
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    showLoadingTip(getString(StringRes.unzip_progress_tip, progress));
                                }
                            });
                        }
                    });
                    if (TextUtils.isEmpty(extractPath)) {
                        // Without an override, the game path is finalPath itself when the first
                        // listed entry equals it, and finalPath's parent folder otherwise.
                        // Example: finalPath /sdcard/g/a.zip with first entry /sdcard/g/a.bin
                        // gives /sdcard/g.
                        uncompressedPath = list.get(0).equals(finalPath) ? finalPath : new File(finalPath).getParent();
                    } else {
                        uncompressedPath = extractPath;
                    }
                }
                // romPath is written on the worker thread and read back inside the UI runnable, so
                // startGame receives the extracted path.
                OperateManager.romPath = uncompressedPath;
                // If the screen was closed during extraction, runOnUi drops this runnable and no
                // game starts, although romPath has already been updated.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        startGame(OperateManager.romPath, isFromExternalUri());
                        hideLoadingTip();
                    }
                });
            }
        });
    }

    /**
     * Consulted only for action 3; false makes startEntry show its message and finish.
     */
    public abstract boolean isCompatibleFormat();

    public boolean isCopyEnabled() {
        return false;
    }

    public boolean isCleanOnExit() {
        return false;
    }

    /**
     * True skips startEntry's null-path and storage-location checks.
     */
    public boolean needsPreparation() {
        return false;
    }

    /**
     * The default null keeps the path computed for the unzip type; a non-empty override replaces
     * it in every branch of startEntry.
     */
    public String resolveExtractPath(@UnzipType int unzipType, String source) {
        return null;
    }

    /**
     * 获取market额外传递的动作
     *
     * @return int
     */
    protected int getMarketAction() {
        // Each extra reader here falls back to 0, null or false, both when the extra is missing
        // and when reading it throws.
        try {
            return getIntent().getIntExtra("extraMarketAction", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取游戏id
     *
     * @return long
     */
    protected long getMarketGameId() {
        try {
            return getIntent().getLongExtra("extraMarketGameId", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * 获取游戏名称
     *
     * @return String
     */
    protected String getMarketGameName() {
        try {
            return getIntent().getStringExtra("extraMarketGameName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取游戏路径
     *
     * @return String
     */
    protected String getEntryPath() {
        try {
            if (isFromExternalUri()) {
                File file = FileUtils.uriToFile(getIntent().getData());
                return file != null ? file.getAbsolutePath() : null;
            }
            return getIntent().getStringExtra("extraMarketPath");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected boolean getMarketSaleController() {
        try {
            return getIntent().getBooleanExtra("extraMarketSaleController", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void runOnUi(Runnable runnable) {
        // The finishing and destroyed check happens when posting, not when the runnable later
        // executes on the UI thread.
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(runnable);
        }
    }

    /**
     * 检测文件类型，返回UnzipType
     *
     * @param path 路径
     * @return @UnzipType
     */
    @UnzipType
    public abstract int detectUnzipType(String path);

    private void startLoadingAnimation() {
        // The animation is loaded once and reused; onDestroy cancels it and clears it from the
        // view.
        if (loadingAnim == null) {
            loadingAnim = AnimationUtils.loadAnimation(this, AnimRes.loading_anim);
        }
        loadingImage.startAnimation(loadingAnim);
    }

    protected void showLoadingTip(CharSequence tip) {
        if (loadingTip != null) {
            loadingTip.setText(tip);
            loadingTip.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingTip() {
        if (loadingTip != null) {
            loadingTip.setVisibility(View.GONE);
        }
    }

    /**
     * Needs bgImageView, which is found in onCreate before the first call.
     */
    private void updateBackground() {
        if (DisplayUtils.isPortrait(this)) {
            bgImageView.setImageResource(DrawableRes.bg_entry_portrait);
        } else {
            bgImageView.setImageResource(DrawableRes.bg_entry_landscape);
        }
    }

    /**
     * The toast is shown and finish is requested, but finish does not stop the current method,
     * which is why callers return right after.
     */
    protected void showErrorAndExit(CharSequence error) {
        ToastUtils.showToast(error);
        finish();
    }

    protected void finishWithDelay() {
        // Keeps the entry screen up for at least 1000 ms after startEntry began. Example: delta
        // 300 posts the close for 700 ms later, delta 1500 closes now, and exactly 1000 takes the
        // delayed path with 0 ms. If startTime was never set, delta is large and the close is
        // immediate.
        long delta = System.currentTimeMillis() - startTime;
        if (delta > 1000) {
            onEntryFinished();
            finish();
        } else {
            AiwuApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A splash that was closed meanwhile (its exit confirmed) starts no game.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    onEntryFinished();
                    finish();
                }
            }, 1000 - delta);
        }
    }

    /**
     * 关闭入口页前调用
     */
    public abstract void onEntryFinished();

    /**
     * 启动游戏
     * @param path rom路径
     * @param fromExternalUri 是否为外部启动
     */
    public abstract void startGame(String path, boolean fromExternalUri);
}
