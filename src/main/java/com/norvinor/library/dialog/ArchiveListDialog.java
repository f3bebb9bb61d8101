/*
 * Shows a dialog listing saved archives, where the user can insert, read, overwrite, share or
 * delete them through OperateManager's archive provider. Views are bound in onCreate, and show
 * resizes the window and loads the list. While the dialog is visible, it is registered as the
 * archives-changed listener, so each onAction reloads the list; dismiss unregisters it. When the
 * provider asks for it, the host activity is paused while the dialog is open and resumed when it
 * closes. Reading, overwriting and deleting each wait for a confirmation dialog.
 */
package com.norvinor.library.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvinor.StyleRes;
import com.norvinor.library.OperateManager;
import com.norvinor.library.adapter.ArchiveAdapter;
import com.norvinor.library.bean.ArchiveBean;
import com.norvinor.library.listener.ActionListener;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;

import java.util.ArrayList;
import java.util.List;

public class ArchiveListDialog extends AlertDialog implements View.OnClickListener, ActionListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
    private ArchiveAdapter archiveAdapter;
    private ListView listView;
    private ImageView closeButton;
    private FrameLayout loadingLayout;
    private ImageView loadingImage;
    private Animation loadingAnimation;
    private Context context;

    public ArchiveListDialog(Context context) {
        super(context, StyleRes.AiWuDialog);
        this.context = context;
    }

    /**
     * Runs from onCreate after super.onCreate. Registering this dialog as its own show and dismiss
     * listener ties the pause, resume and listener registration to its visibility.
     */
    private void configureWindow() {
        setContentView(LayoutRes.pop_archive_list);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    private void bindViews() {
        closeButton = findViewById(IdRes.btn_close);
        closeButton.setOnClickListener(this);
        findViewById(IdRes.btn_insert).setOnClickListener(this);
        loadingImage = findViewById(IdRes.ivLoading);
        loadingLayout = findViewById(IdRes.layoutLoading);

        listView = findViewById(IdRes.listView);
        // The empty view appears whenever the adapter has no rows, including before the first
        // load.
        listView.setEmptyView(findViewById(IdRes.emptyView));
        archiveAdapter = new ArchiveAdapter();
        listView.setAdapter(archiveAdapter);
        archiveAdapter.setListener(new ArchiveAdapter.ArchiveActionListener() {
            @Override
            public void onDelete(int id, int position) {
                // Row actions are routed to confirmation steps, except share, which goes straight
                // to the provider.
                confirmDelete(id, position);
            }

            @Override
            public void onShare(ArchiveBean archive, int position) {
                if (OperateManager.getArchiveProvider() != null) {
                    OperateManager.getArchiveProvider().shareArchive(archive);
                }
            }

            @Override
            public void onRead(int id, int position) {
                confirmRead(id);
            }

            @Override
            public void onCover(int id, int position) {
                confirmCover(id);
            }
        });
    }

    /**
     * Does nothing when no provider is set. A null list from the provider becomes an empty list,
     * so the empty view shows instead of stale rows.
     */
    private void loadArchives() {
        if (OperateManager.getArchiveProvider() != null) {
            List<ArchiveBean> archives = OperateManager.getArchiveProvider().getArchives();
            if (archiveAdapter != null) {
                archiveAdapter.setArchives(archives == null ? new ArrayList<ArchiveBean>() : archives);
            }
        }
    }

    private void confirmCover(final int id) {
        DialogHelper.showConfirmDialog(
                getContext(),
                StringRes.cover_archive_tip,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (OperateManager.getArchiveProvider() != null) {
                            OperateManager.getArchiveProvider().coverArchive(id);
                        }
                    }
                },
                null);
    }

    private void confirmDelete(final int id, final int position) {
        DialogHelper.showConfirmDialog(
                getContext(),
                StringRes.delete_archive_tip,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is removed from the adapter before the provider is asked to
                        // delete the archive, so the list changes even when no provider is set.
                        archiveAdapter.removeItem(position);
                        if (OperateManager.getArchiveProvider() != null) {
                            OperateManager.getArchiveProvider().deleteArchive(id);
                        }
                    }
                },
                null);
    }

    private void confirmRead(final int id) {
        DialogHelper.showConfirmDialog(
                getContext(),
                StringRes.read_archive_tip,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list dialog closes before the provider reads the archive, which also
                        // runs onDismiss and its resume of the host.
                        ArchiveListDialog.this.dismiss();
                        if (OperateManager.getArchiveProvider() != null) {
                            OperateManager.getArchiveProvider().readArchive(id);
                        }
                    }
                },
                null);
    }

    /**
     * Called on dismiss to cancel the loading animation and detach it from the image. Each field
     * is null-checked first.
     */
    private void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }
    }

    @Override
    public void onAction() {
        loadArchives();
    }

    @Override
    public void onClick(View v) {
        // The two ids are checked separately: close dismisses the dialog, and insert asks the
        // provider to add an archive.
        if (v.getId() == IdRes.btn_close) {
            dismiss();
        }
        if (v.getId() == IdRes.btn_insert) {
            if (OperateManager.getArchiveProvider() != null) {
                OperateManager.getArchiveProvider().insertArchive();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        bindViews();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The resume mirrors the pause in onShow, but the provider is asked again at dismiss time.
        // The listener is cleared so this dialog stops receiving archive changes after it closes.
        if (OperateManager.getArchiveProvider() != null && OperateManager.getArchiveProvider().shouldPauseOnDialog()) {
            if (OperateManager.getActivityHost() != null) {
                OperateManager.getActivityHost().resume();
            }
        }
        OperateManager.setArchivesChangedListener(null);
        stopLoadingAnimation();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Pauses the host only when the provider wants the game paused under dialogs. The dialog
        // then registers for archive changes.
        if (OperateManager.getArchiveProvider() != null && OperateManager.getArchiveProvider().shouldPauseOnDialog()) {
            if (OperateManager.getActivityHost() != null) {
                OperateManager.getActivityHost().pause();
            }
        }
        OperateManager.setArchivesChangedListener(this);
    }

    @Override
    public void show() {
        // super.show creates the dialog on its first call, so onCreate has bound the views before
        // the window is resized through DialogHelper and the archives are loaded.
        super.show();
        DialogHelper.applyDialogSize(this, 0.8f, 0.8f, 0.8f, 0.6f);
        loadArchives();
    }
}
