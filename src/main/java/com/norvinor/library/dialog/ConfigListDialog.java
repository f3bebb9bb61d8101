/*
 * Lists the operate configurations for the current orientation and lets the user copy, rename,
 * delete or open one for editing. Landscape uses the origin id 0 with stored slots 1 to 10, and
 * portrait uses the origin id 21 with slots 11 to 20. show() builds the rows from SimulatorConfig
 * through buildConfigItems, and the adapter's listener sends each row action to saveConfig,
 * showRenameDialog or confirmDelete. A copy goes into the lowest slot id not already held by an
 * adapter row, so the adapter list serves as the record of taken slots.
 */
package com.norvinor.library.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.StyleRes;
import com.norvinor.library.OperateManager2;
import com.norvinor.library.bean.BaseOperateButtonBean;
import com.norvinor.library.bean.OperateConfigItemBean;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.DisplayUtils;
import com.norvinor.library.ui.LogUtils;
import com.norvinor.library.ui.SimulatorConfig;
import com.norvinor.library.ui.TaskExecutor;
import com.norvinor.library.ui.ToastUtils;
import com.norvinor.library.adapter.OperateConfigAdapter;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 操作配置列表弹窗
 */

public class ConfigListDialog extends AlertDialog implements View.OnClickListener {
    private ImageView closeButton;
    private ListView listView;
    private OperateConfigAdapter configAdapter;
    private Context context;

    /**
     * 保存配置
     *
     * @param configId       配置id
     * @param needUpdateView 是否需要刷新视图
     * @return 是否成功
     */
    @SuppressLint("Range")
    private boolean saveConfig(int configId, boolean needUpdateView) {
        HashSet<BaseOperateButtonBean> configBeans;
        String configData;
        // The two origin ids have no stored string; their content comes from the manager's backup
        // buttons (true for landscape 0, false for portrait 21), serialized with fastjson. Other
        // ids copy their stored string as is, and a null or empty one fails with a toast.
        if (0 == configId) {
            configBeans = OperateManager2.getInstance().getBackupButtons(true);
            if (configBeans == null) {
                ToastUtils.showToast(StringRes.copy_config_error);
                return false;
            }
            configData = JSON.toJSONString(configBeans);
        } else if (21 == configId) {
            configBeans = OperateManager2.getInstance().getBackupButtons(false);
            if (configBeans == null) {
                ToastUtils.showToast(StringRes.copy_config_error);
                return false;
            }
            configData = JSON.toJSONString(configBeans);
        } else {
            configData = SimulatorConfig.getInstance().getOperateConfig(configId);

            if (TextUtils.isEmpty(configData)) {
                ToastUtils.showToast(StringRes.copy_config_error);
                return false;
            }
        }
        // Searches the orientation's slot range for the lowest id that no adapter row uses; freeId
        // stays -1 when all ten are taken. For example, in landscape with rows 0, 1, 2 and 4, slot
        // 3 is chosen.
        int freeId = -1;
        int startId, endId;
        if (DisplayUtils.isLandscape(getContext())) {
            startId = 1;
            endId = 10;
        } else {
            startId = 11;
            endId = 20;
        }
        for (int i = startId; i <= endId; i++) {
            boolean isInUse = false;
            // Every row is scanned for each candidate id, so a search costs up to ten passes over
            // the list.
            Iterator<OperateConfigItemBean> iterator = configAdapter.getConfigs().iterator();
            while (iterator.hasNext()) {
                OperateConfigItemBean bean = iterator.next();
                if (bean.getId() == i) {
                    isInUse = true;
                    break;
                }
            }
            if (!isInUse) {
                freeId = i;
                break;
            }
        }


        if (freeId != -1) {
            // The new row is added unchecked and the data is stored under the same id, so the next
            // search already sees the slot as taken.
            OperateConfigItemBean bean = new OperateConfigItemBean(false, freeId);
            configAdapter.addConfig(bean);
            SimulatorConfig.getInstance().setOperateConfig(freeId, configData);
            LogUtils.log(ConfigListDialog.class.getName(), "保存配置:" + freeId);
            // With needUpdateView the manager opens the new copy for editing; the row's copy
            // action passes false and only adds the row.
            if (needUpdateView) {
                OperateManager2.getInstance().editConfig(freeId);
            }
            return true;
        } else {
            ToastUtils.showToast(StringRes.copy_config_error_full);
            return false;

        }
    }

    /**
     * 删除配置
     *
     * @param configId 配置id
     */
    private void deleteConfig(int configId) {
        // Clearing the stored data is handed to TaskExecutor; confirmDelete has already removed
        // the row from the adapter.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SimulatorConfig.getInstance().clearOperateConfig(configId);
                LogUtils.log(ConfigListDialog.class.getName(), "删除配置:" + configId);
            }
        });
    }

    /**
     * 创建配置item
     *
     * @return configs 当前可编辑的配置集合
     */
    private List<OperateConfigItemBean> buildConfigItems() {
        List<OperateConfigItemBean> configs = new ArrayList<>();
        // The last used config id decides which row is built as the current one.
        int curId = SimulatorConfig.getInstance().getLastConfigPosition();
        int startId, endId, originId;
        if (DisplayUtils.isLandscape(getContext())) {
            startId = 1;
            endId = 10;
            originId = 0;
        } else {
            startId = 11;
            endId = 20;
            originId = 21;
        }
        // The origin row is added first and unconditionally, so the list is never empty even when
        // no slot holds data.
        OperateConfigItemBean itemBean = new OperateConfigItemBean(curId == originId, originId);
        configs.add(itemBean);
        for (int i = startId; i <= endId; i++) {
            String data = SimulatorConfig.getInstance().getOperateConfig(i);
            // Slots with no stored string get no row, so gaps in the range are invisible and are
            // the first ids saveConfig reuses.
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            itemBean = new OperateConfigItemBean(curId == i, i);
            configs.add(itemBean);
        }
        return configs;
    }


    private void initWindow() {
        setContentView(LayoutRes.pop_config_list);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        closeButton = findViewById(IdRes.btn_close);
        closeButton.setOnClickListener(this);
        listView = findViewById(IdRes.listView);
        configAdapter = new OperateConfigAdapter();
        listView.setAdapter(configAdapter);
        configAdapter.setOperateListener(new OperateConfigAdapter.OnOperateListener() {
            @Override
            public void onRename(int configId, int position) {
                showRenameDialog(configId, position);

            }

            @Override
            public void onCopy(int configId, int position) {
                // Copy never opens the editor; a failure is reported by the toast inside
                // saveConfig.
                saveConfig(configId, false);
            }

            @Override
            public void onEdit(int configId, int position) {
                // Origin configs are not opened directly: they are first copied into a free slot,
                // which the manager then opens. If the copy fails, the dialog stays open. Stored
                // slots simply close the dialog.
                if (0 == configId || 21 == configId) {
                    if (!saveConfig(configId, true)) {
                        return;
                    }

                }
                dismiss();
            }

            @Override
            public void onUse(int configId, int position) {
            }

            @Override
            public void onDelete(int configId, int position) {
                confirmDelete(configId, position);
            }
        });
    }


    public ConfigListDialog(Context context) {
        super(context, StyleRes.AiWuDialog);
        this.context = context;
    }

    private void refreshList() {
        // Rebuilds all rows from storage and the current orientation, replacing whatever the
        // adapter held.
        configAdapter.setConfigs(buildConfigItems());
    }

    private void confirmDelete(final int configId, final int position) {
        DialogHelper.showConfirmDialog(getContext(), StringRes.delete_config_tip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row disappears at once, while the stored data is cleared in the background
                // by deleteConfig.
                configAdapter.removeConfig(position);
                deleteConfig(configId);
            }
        }, null);

    }

    private void showRenameDialog(int configId, int position) {
        // A position with no item ends the rename without any message.
        OperateConfigItemBean bean = configAdapter.getItem(position);
        if (bean == null) {
            return;
        }
        (new BaseEditDialog(getContext()) {
            @Override
            protected void initContent() {
                final EditText editText = findViewById(IdRes.et);
                // The field starts with the current name and the cursor at its end.
                editText.setText(bean.getName());
                editText.setSelection(bean.getName().length());
                Button btnCancel = findViewById(IdRes.btn_cancel);
                Button btnConfirm = findViewById(IdRes.btn_confirm);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = editText.getText().toString();
                        // An empty name shows a toast and keeps the edit dialog open; a non-empty
                        // name closes it, is stored against the config id, and the list is
                        // redrawn.
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.showToast(StringRes.config_name_empty);
                        } else {
                            dismiss();
                            SimulatorConfig.getInstance().setOperateConfigName(configId, name);
                            configAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        }).show();

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.btn_close) {
            dismiss();
        }
    }

    @Override
    public void show() {
        // super.show() creates the dialog on first use, which runs onCreate and initViews, so
        // configAdapter exists before refreshList; each showing rebuilds the rows from storage.
        super.show();
        DialogHelper.applyDialogSize(this, 0.8f, 0.8f, 0.8f, 0.5f);
        refreshList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        initViews();
    }
}
