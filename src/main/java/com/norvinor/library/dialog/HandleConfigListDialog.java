/*
 * Lists gamepad key-map configurations and lets the user rename, copy, edit or delete them. The
 * list always starts with slot 0, the default, followed by each non-empty slot from 1 to 10; the
 * row whose id matches HandleConfigManager's last config id is flagged. Adapter callbacks route
 * each row action to a helper that changes both the adapter's rows and the stored configs through
 * HandleConfigManager. show() must let the dialog create itself before refresh() fills the
 * adapter, and copying picks its target slot from the rows the adapter currently holds.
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
import android.widget.TextView;

import com.norvinor.library.HandleManager;
import com.norvinor.library.adapter.HandleConfigAdapter;
import com.norvinor.library.bean.HandleConfig;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.HandleConfigManager;
import com.norvinor.library.ui.LogUtils;
import com.norvinor.library.ui.TaskExecutor;
import com.norvinor.library.ui.ToastUtils;
import com.norvinor.StyleRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 手柄映射配置列表弹窗
 */
public class HandleConfigListDialog extends AlertDialog implements View.OnClickListener {

    private static final String TAG = HandleConfigListDialog.class.getName();

    private TextView titleView;
    private ImageView closeButton;
    private ListView configList;
    private HandleConfigAdapter adapter;
    /**
     * Kept so that editing a copied config can be started with this context.
     */
    private Context context;

    public HandleConfigListDialog(Context context) {
        super(context, StyleRes.AiWuDialog);
        this.context = context;
    }

    private void initWindow() {
        setContentView(LayoutRes.pop_config_list);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initContent() {
        closeButton = findViewById(IdRes.btn_close);
        closeButton.setOnClickListener(this);
        titleView = findViewById(IdRes.tv_title);
        titleView.setText(StringRes.handle_map);
        configList = findViewById(IdRes.listView);
        adapter = new HandleConfigAdapter();
        configList.setAdapter(adapter);
        adapter.setOperateListener(new HandleConfigAdapter.OnOperateListener() {
            @Override
            public void onRename(int configId, int position) {
                editName(configId, position);
            }

            @Override
            public void onCopy(int configId, int position) {
                // Copying without editing appends a new row and leaves the dialog open.
                saveHandleMap(configId, false);
            }

            @Override
            public void onEdit(int configId, int position) {
                // 默认配置需先复制一份再编辑
                if (configId != 0 || saveHandleMap(configId, true)) {
                    dismiss();
                }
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

    @Override
    public void show() {
        // super.show() runs onCreate on first display, which creates the adapter that refresh()
        // uses, so it must come first; the list is rebuilt from storage on every show.
        super.show();
        DialogHelper.applyDialogSize(this, 0.8f, 0.8f, 0.8f, 0.5f);
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.btn_close) {
            dismiss();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        initContent();
    }

    private void refresh() {
        adapter.setConfigs(getConfigList());
    }

    /**
     * Copies the key map of oldConfigId into the lowest slot from 1 to 10 that no adapter row
     * uses, adds a row for it, and opens the key-map editor on the copy when edit is true. Returns
     * false with a toast if the source has no key map or every slot is taken.
     */
    @SuppressLint("Range")
    private boolean saveHandleMap(int oldConfigId, boolean edit) {
        HashMap<String, Integer> keyMap = null;
        HandleConfig config = HandleConfigManager.getInstance().loadConfig(oldConfigId);
        if (config != null) {
            keyMap = config.keyMap;
        }
        if (keyMap == null) {
            ToastUtils.showToast(StringRes.copy_config_error);
            return false;
        } else {
            // 找出可用ID
            int configId = -1;
            // Free slots are judged from the adapter rows, not from storage: with rows 0, 1, 2 and
            // 4 the loop picks 3, and with rows 1 through 10 present configId stays -1.
            for (int i = 1; i <= 10; i++) {
                boolean exist = false;
                for (HandleConfig listed : adapter.getConfigs()) {
                    if (listed.getId() == i) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    configId = i;
                    break;
                }
            }
            if (configId != -1) {
                // The new row goes into the adapter so that a later copy in the same session sees
                // this slot as taken.
                adapter.addConfig(new HandleConfig(false, configId));
                HandleConfigManager.getInstance().saveConfig(configId, keyMap);
                LogUtils.log(TAG, "保存手柄映射:" + configId);
                if (edit) {
                    HandleManager.getInstance().startHandleMapEdit(configId, context);
                }
                return true;
            } else {
                ToastUtils.showToast(StringRes.copy_config_error_full);
                return false;
            }

        }

    }

    private void deleteHandleMap(int configId) {
        // The stored config is deleted through TaskExecutor rather than inline in the click
        // handler; its row has already been removed from the adapter.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HandleConfigManager.getInstance().deleteConfig(configId);
                LogUtils.log(TAG, "删除手柄映射:" + configId);
            }
        });
    }

    private List<HandleConfig> getConfigList() {
        List<HandleConfig> result = new ArrayList<>();
        // Slot 0 is always listed, even when empty, and is flagged current when the last used id
        // is 0; slots 1 to 10 appear only when isConfigEmpty reports data.
        int lastConfigId = HandleConfigManager.getInstance().getLastConfigId();
        result.add(new HandleConfig(lastConfigId == 0, 0));
        for (int i = 1; i <= 10; i++) {
            if (!HandleConfigManager.getInstance().isConfigEmpty(i)) {
                result.add(new HandleConfig(lastConfigId == i, i));
            }
        }
        return result;
    }

    private void confirmDelete(int configId, int position) {
        DialogHelper.showConfirmDialog(getContext(), StringRes.delete_config_tip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when the user confirms: the row is removed by position first, then
                // storage is deleted by id.
                adapter.removeConfig(position);
                deleteHandleMap(configId);
            }
        }, null);
    }

    private void editName(int configId, int position) {
        // The row is looked up by position, and a null item ends the rename without showing
        // anything.
        final HandleConfig config = adapter.getItem(position);
        if (config == null) {
            return;
        }
        // An anonymous BaseEditDialog supplies initContent. BaseEditDialog calls it after setting
        // the edit layout, so the views looked up below exist.
        new BaseEditDialog(getContext()) {
            @Override
            protected void initContent() {
                final EditText text = findViewById(IdRes.et);
                text.setText(config.getName());
                // Puts the cursor at the end of the prefilled name.
                text.setSelection(config.getName().length());
                final Button cancelButton = findViewById(IdRes.btn_cancel);
                final Button confirmButton = findViewById(IdRes.btn_confirm);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = text.getText().toString();
                        // An empty name keeps the rename dialog open with a toast; otherwise the
                        // dialog closes, the name is stored for configId and the list redraws.
                        if (TextUtils.isEmpty(name)) {
                            ToastUtils.showToast(StringRes.config_name_empty);
                        } else {
                            dismiss();
                            HandleConfigManager.getInstance().saveConfigName(configId, name);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }.show();
    }
}
