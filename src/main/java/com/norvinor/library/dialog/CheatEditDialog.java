/*
 * Shows a dialog that adds a new custom cheat group or edits an existing one, in either
 * single-code mode (one code plus one description) or list mode (a group description with at least
 * two described child codes and a radio/checkbox choice). onCreate inflates and binds the views,
 * then refreshState fills them from addMode, custom and whether the group already has children.
 * The confirm button goes to confirmAdd or confirmEdit. Both use validateInput to tell the modes
 * apart by whether the list adapter is empty, and check each entry through OperateManager's cheat
 * source. They then write the result into the shared CheatDataBean, save the full data and the
 * custom list as JSON, and update CheatListDialog.
 */
package com.norvinor.library.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.norvinor.ColorRes;
import com.norvinor.DimenRes;
import com.norvinor.DrawableRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.StyleRes;
import com.norvinor.library.AiwuApplication;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.CheatAddResult;
import com.norvinor.library.bean.CheatChildBean;
import com.norvinor.library.bean.CheatDataBean;
import com.norvinor.library.bean.CheatEditBean;
import com.norvinor.library.bean.CheatGroupBean;
import com.norvinor.library.adapter.CheatEditAdapter;
import com.norvinor.library.ui.CheatClipboard;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.LogUtils;
import com.norvinor.library.ui.ToastUtils;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增/编辑金手指项的对话框
 */
public class CheatEditDialog extends AlertDialog implements View.OnClickListener, CheatEditAdapter.OnDeleteListener {

    /**
     * 上下文信息
     */
    private final Context context;

    /**
     * 监听器
     */
    private final CheatListDialog cheatListDialog;

    /**
     * 是否处于新增模式
     */
    private final boolean addMode;

    /**
     * 是否是自定义
     */
    private boolean custom;

    /**
     * 是否从剪切板添加
     */
    private boolean fromClipboard;

    /**
     * 对话框布局
     */
    private View dialogView;

    /**
     * 对应金手指组
     */
    private CheatGroupBean group;

    /**
     * 对应金手指组的索引
     */
    private int groupIndex;

    /**
     * 滚动到的位置
     */
    private int scrollPosition;

    /**
     * 金手指列表的适配器
     */
    private final CheatEditAdapter adapter;

    /**
     * 金手指组码
     */
    private EditText codeEdit;

    /**
     * 金手指描述
     */
    private EditText descEdit;

    /**
     * 取消
     */
    private TextView cancelButton;

    /**
     * 确认
     */
    private TextView confirmButton;

    /**
     * 新增金手指项
     */
    private TextView insertItemButton;

    /**
     * 批量新增
     */
    private TextView insertMultipleButton;

    /**
     * 提示图标
     */
    private ImageView tipIcon;

    /**
     * 列表
     */
    private ListView listView;

    /**
     * 单选模式是否开启
     */
    private CheckBox radioModeCheck;

    /**
     * 构造函数
     *
     * @param context        上下文信息
     * @param group          对应金手指组
     * @param groupIndex     对应金手指组序号
     * @param scrollPosition 滚动到的位置
     */
    public CheatEditDialog(Context context, CheatGroupBean group, int groupIndex, int scrollPosition) {
        // Opens an existing group as non-custom, with no cheatListDialog and the adapter built with
        // false.
        super(context, StyleRes.AiWuDialog);
        this.cheatListDialog = null;
        this.context = context;
        this.addMode = false;
        this.custom = false;
        this.group = group;
        this.groupIndex = groupIndex;
        this.scrollPosition = scrollPosition;
        this.adapter = new CheatEditAdapter(false);
    }

    /**
     * 构造函数
     *
     * @param context        上下文信息
     * @param cheatListDialog 监听器
     * @param group          对应金手指组
     * @param groupIndex     对应金手指组序号
     * @param scrollPosition 滚动到的位置
     */
    public CheatEditDialog(Context context, CheatListDialog cheatListDialog, CheatGroupBean group, int groupIndex, int scrollPosition) {
        super(context, StyleRes.AiWuDialog);
        this.context = context;
        this.cheatListDialog = cheatListDialog;
        this.addMode = false;
        // The custom flag comes from the group, and the adapter is built with the same flag, so
        // editing is offered only for custom groups.
        this.custom = group.isCustom();
        this.group = group;
        this.groupIndex = groupIndex;
        this.scrollPosition = scrollPosition;
        this.adapter = new CheatEditAdapter(custom);
    }

    /**
     * 新增状态构造函数
     *
     * @param context 上下文信息
     * @param cheatListDialog 监听器
     * @param fromClipboard 是否从剪切板添加
     */
    public CheatEditDialog(Context context, CheatListDialog cheatListDialog, boolean fromClipboard) {
        // Add mode leaves group null and groupIndex at 0; with addMode true, only the add branch
        // of refreshState and confirmAdd run, and neither reads them.
        super(context, StyleRes.AiWuDialog);
        this.context = context;
        this.cheatListDialog = cheatListDialog;
        this.fromClipboard = fromClipboard;
        this.addMode = true;
        this.adapter = new CheatEditAdapter(true);
    }

    /**
     * 初始化对话框信息
     */
    private void setUpDialog() {
        // Back can dismiss the dialog, but a touch outside it cannot.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        dialogView = View.inflate(context, LayoutRes.pop_edit_cheat, null);

        // 绑定控件
        bindViews();
        // bindViews looks views up on dialogView directly, so it can run before setContentView;
        // refreshState must run after it, because it calls this.findViewById, which needs the
        // content view set.
        setContentView(dialogView);
        this.refreshState();
    }

    /**
     * 刷新内部状态
     */
    private void refreshState() {
        // In add mode the tip icon shows, and the batch button shows only when the cheat source
        // enables multiple insert; with fromClipboard the code field is prefilled from the
        // clipboard and the cursor goes to the end.
        if (addMode) {
            tipIcon.setVisibility(View.VISIBLE);
            insertMultipleButton.setVisibility(OperateManager.getCheatSource().isMultipleInsertEnabled() ? View.VISIBLE : View.GONE);
            confirmButton.setText(StringRes.add);
            if (fromClipboard) {
                this.codeEdit.setText(CheatClipboard.getClipText());
                this.codeEdit.setSelection(this.codeEdit.getText().length());
            }
        } else {
            tipIcon.setVisibility(View.GONE);
            insertMultipleButton.setVisibility(View.GONE);
            // A group with children opens in list mode; otherwise its stored code is shown as
            // formatted by the cheat source.
            if (group.haveChildren()) {
                showGroupItems(group);
            } else {
                // 金手指组码
                codeEdit.setText(OperateManager.getCheatSource().formatCode(group.getCheatCode()));
                codeEdit.setSelection(codeEdit.getText().length());

                // 金手指描述
                descEdit.setText(group.getDesc());
            }

            // A non-custom group is read-only: the confirm button is hidden, the cancel button is
            // relabelled as confirm and only closes the dialog, and the bottom-start layout is
            // hidden.
            if (custom) {
                cancelButton.setText(StringRes.cancel);
                this.confirmButton.setText(StringRes.modify);
                this.confirmButton.setVisibility(View.VISIBLE);
                this.insertItemButton.setVisibility(View.VISIBLE);
            } else {
                this.confirmButton.setVisibility(View.GONE);
                this.cancelButton.setText(StringRes.confirm);
                this.findViewById(IdRes.layout_bottom_start).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        codeEdit = dialogView.findViewById(IdRes.et_code);
        // The hint falls back to an empty string when no cheat source is set.
        codeEdit.setHint(OperateManager.getCheatSource() == null ? "" : OperateManager.getCheatSource().getCodeHint());
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newContent = s.toString();
                // Full-width colons are turned into ASCII colons as the user types, e.g. "A：1"
                // becomes "A:1". setText fires afterTextChanged again, but that pass finds no
                // full-width colon, so it stops. The cursor is moved to the end, even if the edit
                // was made mid-text.
                if (newContent.contains("：")) {
                    newContent = newContent.replace("：", ":");
                    CheatEditDialog.this.codeEdit.setText(newContent);
                    CheatEditDialog.this.codeEdit.setSelection(newContent.length());
                }
            }
        });
        descEdit = dialogView.findViewById(IdRes.et_desc);
        listView = dialogView.findViewById(IdRes.listView);
        listView.setAdapter(this.adapter);
        // Delete taps from adapter rows come back to onDelete.
        this.adapter.setDeleteListener(this);
        insertItemButton = dialogView.findViewById(IdRes.btn_insert_item);
        insertItemButton.setOnClickListener(this);
        insertMultipleButton = dialogView.findViewById(IdRes.btn_insert_multiple_items);
        insertMultipleButton.setOnClickListener(this);
        confirmButton = dialogView.findViewById(IdRes.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = dialogView.findViewById(IdRes.btn_cancel);
        cancelButton.setOnClickListener(this);
        radioModeCheck = dialogView.findViewById(IdRes.cb_radio_mode);
        tipIcon = dialogView.findViewById(IdRes.iv_tip);
        tipIcon.setOnClickListener(this);
        // This must run after radioModeCheck is bound, since it sets that CheckBox's drawable.
        applyRadioDrawable();
    }

    /**
     * 校验输入
     */
    private boolean validateInput() {
        // Returns true when the adapter holds no rows, which callers read as single-code mode. It
        // also repairs a mixed state first: an empty list that is still visible switches back to
        // single-code mode, and a non-empty list clears any leftover code text, so that only one
        // mode's input is used.
        boolean isListEmpty = this.adapter.isEmpty();
        if (isListEmpty) {
            if (this.listView.getVisibility() == View.VISIBLE) {
                this.setListMode(false);
                LogUtils.log("列表显示不对");
            }
        } else {
            if (!TextUtils.isEmpty(this.codeEdit.getText())) {
                this.codeEdit.setText("");
                LogUtils.log("数据不对");
            }
        }
        return isListEmpty;
    }

    /**
     * 确认编辑
     */
    private void confirmEdit() {
        // Editing stops silently when there is no global cheat data to update.
        final CheatDataBean cheatData = OperateManager.getCheatData();
        if (cheatData == null) {
            return;
        }

        // 获取描述
        final String desc = this.descEdit.getText().toString();
        if (this.validateInput()) {
            // 单条代码模式

            // 获取代码
            String code = this.codeEdit.getText().toString();
            // Single-code mode needs both a code and a description.
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(desc)) {
                ToastUtils.showToast(StringRes.insert_cheat_empty);
                return;
            }

            // 校验修改的参数
            CheatAddResult cheatResult =
                    OperateManager.getCheatSource().modifyCheat(desc, code, groupIndex, group);

            // On success the dialog closes first, then the group is rewritten from the values
            // returned by the cheat source, not from the raw input.
            if (cheatResult.isSuccess()) {
                // 修改成功

                // 关闭对话框
                CheatEditDialog.this.dismiss();
                String cheatDesc = cheatResult.getDesc(); // 读取描述
                String cheatCode = cheatResult.getCheatCode(); // 读取代码
                // The result's joiner is replaced by commas, so stored codes use commas between
                // parts; e.g. a joiner of "+" turns "X+Y" into "X,Y".
                if (cheatResult.getCodeJoiner() != null) {
                    cheatCode = cheatCode.replace(cheatResult.getCodeJoiner(), ",");
                }

                // 更新数据源
                group.setDesc(cheatDesc);
                group.setCheatCode(cheatCode);
                // Clearing children makes the group a single-code group, even if it was a list
                // group before the edit.
                group.setChildren(null);
                // The changed flag is set here only for an enabled group.
                if (group.isEnable()) {
                    OperateManager.getCheatSource().setCheatChanged(true);
                }

                // The group is changed in place before the cheats are collected again, so the
                // update and the JSON saves see the new values.
                OperateManager.getCheatSource().updateCheats(OperateManager.getCheatSource().collectCheats(cheatData), cheatData);

                // 保存金手指数据
                OperateManager.getCheatSource().saveCheatData(OperateManager.getCheatSource().getCheatDataPath(), JSON.toJSONString(cheatData));

                // 保存自定义列表
                String customCheatJson = JSON.toJSONString(cheatData.getCustomCheatList());
                OperateManager.getCheatSource().saveCustomCheats(OperateManager.getCheatSource().getCustomCheatPath(), customCheatJson);

                // The group object in the list dialog's data was changed in place, so notifying
                // its adapter is enough to redraw it.
                if (cheatListDialog.adapter == null) {
                    return;
                }
                cheatListDialog.adapter.notifyDataSetChanged();
            } else {
                // 修改失败
                ToastUtils.showToast(StringRes.modify_cheat_error);
            }
        } else {
            // 多项列表模式

            // 校验描述
            if (TextUtils.isEmpty(desc)) {
                ToastUtils.showToast(StringRes.insert_cheat_group_desc_empty);
                return;
            }

            // 校验修改的参数
            List<CheatEditBean> items = this.adapter.getItems();
            // An empty item list returns without a message.
            if (items == null || items.isEmpty()) {
                return;
            }
            List<CheatEditBean> cheatItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                CheatEditBean item = items.get(i);
                String itemDesc = item.getDesc();
                String itemCode = item.getCode();
                // A row with exactly one of description or code filled is rejected with its
                // 1-based row number, e.g. the third row with only a description shows 3. Rows
                // with both fields blank are skipped.
                if (TextUtils.isEmpty(itemDesc) && !TextUtils.isEmpty(itemCode) ||
                        !TextUtils.isEmpty(itemDesc) && TextUtils.isEmpty(itemCode)) {
                    ToastUtils.showToast(AiwuApplication.getContext()
                            .getString(StringRes.insert_cheat_item_empty, (i + 1)));
                    return;
                }
                if (!TextUtils.isEmpty(itemDesc) || !TextUtils.isEmpty(itemCode)) {
                    cheatItems.add(item);
                }
            }

            // List mode needs at least two non-blank rows.
            if (cheatItems.size() < 2) {
                ToastUtils.showToast(StringRes.insert_cheat_group_item_no_2);
                return;
            }

            if (OperateManager.getCheatSource() == null) {
                return;
            }

            List<CheatChildBean> children = new ArrayList<>();
            for (int i = 0; i < cheatItems.size(); i++) {
                CheatEditBean item = cheatItems.get(i);
                String itemDesc = item.getDesc();
                String itemCode = item.getCode();
                // Each child is checked with modifyCheat against the same groupIndex and group.
                // The first failure stops the whole edit and reports its index among the non-blank
                // rows, so with rows 1 blank, 2 and 3 filled, a failure on row 3 reports 2.
                CheatAddResult cheatResult =
                        OperateManager.getCheatSource().modifyCheat(itemDesc, itemCode, groupIndex, group);

                if (cheatResult.isSuccess()) {
                    // 修改成功
                    String cheatDesc = cheatResult.getDesc(); // 读取描述
                    String cheatCode = cheatResult.getCheatCode(); // 读取代码
                    if (cheatResult.getCodeJoiner() != null) {
                        cheatCode = cheatCode.replace(cheatResult.getCodeJoiner(), ",");
                    }
                    children.add(new CheatChildBean(cheatDesc, cheatCode));
                } else {
                    // 修改失败
                    ToastUtils.showToast(AiwuApplication
                            .getContext()
                            .getString(StringRes.modify_cheat_group_error, (i + 1)));
                    return;
                }
            }

            if (children.size() < 2) {
                ToastUtils.showToast(StringRes.insert_cheat_group_item_no_2);
                return;
            }

            // The group is turned into a list group: its own code is emptied, the children replace
            // any old ones, and the checkbox flag is the inverse of the radio-mode check.
            group.setDesc(desc);
            group.setCheatCode("");
            group.setChildren(children);
            group.setCheckbox(!radioModeCheck.isChecked());
            // 关闭对话框
            CheatEditDialog.this.dismiss();

            // In list mode the changed flag is always set, whether or not the group is enabled.
            OperateManager.getCheatSource().setCheatChanged(true);
            OperateManager.getCheatSource().updateCheats(OperateManager.getCheatSource().collectCheats(cheatData), cheatData);

            // 保存金手指数据
            String cheatJson = JSON.toJSONString(cheatData);
            OperateManager.getCheatSource().saveCheatData(OperateManager.getCheatSource().getCheatDataPath(), cheatJson);

            // 保存自定义列表
            String customCheatJson = JSON.toJSONString(cheatData.getCustomCheatList());
            OperateManager.getCheatSource().saveCustomCheats(OperateManager.getCheatSource().getCustomCheatPath(), customCheatJson);

            if (cheatListDialog.adapter == null) {
                return;
            }
            cheatListDialog.adapter.notifyDataSetChanged();
        }
    }

    /**
     * 确认添加
     */
    private void confirmAdd() {
        // 创建了一个新的金手指项
        // 获取描述
        final String desc = this.descEdit.getText().toString();
        // Add mode uses the same split as editing: an empty list means single-code mode.
        if (this.validateInput()) {
            String code = this.codeEdit.getText().toString();
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(desc)) {
                ToastUtils.showToast(StringRes.insert_cheat_empty);
                return;
            }

            // 校验输入的参数
            if (OperateManager.getCheatSource() == null) {
                return;
            }

            // Adding checks the input through addCheat instead of modifyCheat, so it needs no
            // group or index.
            CheatAddResult cheatResult =
                    OperateManager.getCheatSource().addCheat(desc, code, true);
            if (cheatResult.isSuccess()) {
                // 解析成功
                // 关闭对话框
                CheatEditDialog.this.dismiss();

                // 读取全局的CheatData
                CheatDataBean cheatData = OperateManager.getCheatData();
                // With no global data, a new CheatDataBean is built, filled and saved.
                if (cheatData == null) {
                    cheatData = new CheatDataBean();
                }

                // 读取自定义列表
                List<CheatGroupBean> customList = cheatData.getCustomCheatList();
                String cheatDesc = cheatResult.getDesc(); // 读取描述
                String cheatCode = cheatResult.getCheatCode(); // 读取代码
                if (cheatResult.getCodeJoiner() != null) {
                    cheatCode = cheatCode.replace(cheatResult.getCodeJoiner(), ",");
                }
                // Inserting at index 0 puts the newest custom group at the top of the custom list.
                customList.add(0, new CheatGroupBean(cheatDesc, cheatCode));

                OperateManager.getCheatSource().updateCheats(OperateManager.getCheatSource().collectCheats(cheatData), cheatData);

                // 保存金手指数据
                String cheatJson = JSON.toJSONString(cheatData);
                OperateManager.getCheatSource().saveCheatData(OperateManager.getCheatSource().getCheatDataPath(), cheatJson);

                // 保存自定义列表
                String customCheatJson = JSON.toJSONString(cheatData.getCustomCheatList());
                OperateManager.getCheatSource().saveCustomCheats(OperateManager.getCheatSource().getCustomCheatPath(), customCheatJson);
            } else {
                // 解析失败
                ToastUtils.showToast(StringRes.insert_cheat_error);
                // Returning here skips the refreshList call at the end, so the list only refreshes
                // after a successful add.
                return;
            }
        } else {
            // 校验描述
            if (TextUtils.isEmpty(desc)) {
                ToastUtils.showToast(StringRes.insert_cheat_group_desc_empty);
                return;
            }

            // 校验输入的参数
            List<CheatEditBean> items = this.adapter.getItems();
            if (items == null || items.isEmpty()) {
                return;
            }
            List<CheatEditBean> cheatItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                CheatEditBean item = items.get(i);
                String itemDesc = item.getDesc();
                String itemCode = item.getCode();
                // Rows are checked the same way as in editing: half-filled rows are rejected by
                // 1-based position, and blank rows are dropped.
                if (TextUtils.isEmpty(itemDesc) && !TextUtils.isEmpty(itemCode) ||
                        !TextUtils.isEmpty(itemDesc) && TextUtils.isEmpty(itemCode)) {
                    ToastUtils.showToast(AiwuApplication.getContext()
                            .getString(StringRes.insert_cheat_item_empty, (i + 1)));
                    return;
                }
                if (!TextUtils.isEmpty(itemDesc) || !TextUtils.isEmpty(itemCode)) {
                    cheatItems.add(item);
                }
            }
            if (cheatItems.size() < 2) {
                ToastUtils.showToast(StringRes.insert_cheat_group_item_no_2);
                return;
            }

            if (OperateManager.getCheatSource() == null) {
                return;
            }

            List<CheatChildBean> children = new ArrayList<>();
            for (int i = 0; i < cheatItems.size(); i++) {
                CheatEditBean item = cheatItems.get(i);
                String itemDesc = item.getDesc();
                String itemCode = item.getCode();
                // Each non-blank row is checked with addCheat, and a failure reports the row's
                // index among the non-blank rows.
                CheatAddResult cheatResult =
                        OperateManager.getCheatSource().addCheat(itemDesc, itemCode, true);

                if (cheatResult.isSuccess()) {
                    // 添加成功
                    String cheatDesc = cheatResult.getDesc(); // 读取描述
                    String cheatCode = cheatResult.getCheatCode(); // 读取代码
                    if (cheatResult.getCodeJoiner() != null) {
                        cheatCode = cheatCode.replace(cheatResult.getCodeJoiner(), ",");
                    }
                    children.add(new CheatChildBean(cheatDesc, cheatCode));
                } else {
                    // 添加失败
                    ToastUtils.showToast(AiwuApplication
                            .getContext()
                            .getString(StringRes.insert_cheat_group_error, (i + 1)));
                    return;
                }
            }
            if (children.size() < 2) {
                ToastUtils.showToast(StringRes.insert_cheat_group_item_no_2);
                return;
            }

            // 读取全局的CheatData
            CheatDataBean cheatData = OperateManager.getCheatData();
            // As in single-code mode, missing global data is replaced by a new bean before the
            // group is inserted.
            if (cheatData == null) {
                cheatData = new CheatDataBean();
            }

            // 添加到数据集合
            cheatData.getCustomCheatList().add(0, new CheatGroupBean(desc, children,
                    !radioModeCheck.isChecked()));

            // 关闭对话框
            CheatEditDialog.this.dismiss();

            OperateManager.getCheatSource().updateCheats(OperateManager.getCheatSource().collectCheats(cheatData), cheatData);

            // 保存金手指数据
            String cheatJson = JSON.toJSONString(cheatData);
            OperateManager.getCheatSource().saveCheatData(OperateManager.getCheatSource().getCheatDataPath(), cheatJson);

            // 保存自定义列表
            String customCheatJson = JSON.toJSONString(cheatData.getCustomCheatList());
            OperateManager.getCheatSource().saveCustomCheats(OperateManager.getCheatSource().getCustomCheatPath(), customCheatJson);
        }
        // 刷新列表
        cheatListDialog.refreshList(true);
    }

    /**
     * Builds a two-state drawable for the radio-mode CheckBox: the unchecked image is tinted with
     * the stroke colour, and the checked image keeps its own colours. setBounds sizes it to a
     * square of the dimension resource, which setCompoundDrawables needs because it does not
     * measure drawables itself; the drawable sits on the left.
     */
    private void applyRadioDrawable() {
        // 修改CheckBox的勾选框样式
        int size = AiwuApplication.getContext().getResources().getDimensionPixelOffset(
                DimenRes.qb_px_25);
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable uncheckedDrawable = AiwuApplication.getContext().getResources()
                .getDrawable(DrawableRes.bg_cb_rec_unchecked);
        int strokeColor = ContextCompat.getColor(AiwuApplication.getContext(),
                ColorRes.stroke);
        DrawableCompat.setTint(uncheckedDrawable, strokeColor);
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked},
                uncheckedDrawable);
        Drawable checkedDrawable = AiwuApplication.getContext().getResources()
                .getDrawable(DrawableRes.bg_cb_rec_checked);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        stateListDrawable.setBounds(0, 0, size, size);
        radioModeCheck.setCompoundDrawables(stateListDrawable, null, null, null);
    }

    /**
     * 显示金手指组的集合内容
     *
     * @param group 金手指组
     */
    private void showGroupItems(final CheatGroupBean group) {
        // Switches the views to list mode and clears the code field, so validateInput does not
        // find code text beside a filled list.
        listView.setVisibility(View.VISIBLE);
        radioModeCheck.setVisibility(View.VISIBLE);
        codeEdit.setVisibility(View.GONE);
        codeEdit.setText("");
        descEdit.setText(group.getDesc());
        // The check is the inverse of isCheckbox, matching how confirmEdit and confirmAdd write
        // the flag back.
        radioModeCheck.setChecked(!group.isCheckbox());
        final List<CheatEditBean> items = new ArrayList<>();
        // Each child's code is shown as formatted by the cheat source, the same way a single code
        // is shown in refreshState.
        for (CheatChildBean child : group.getChildren()) {
            items.add(new CheatEditBean(child.getDesc(),
                    OperateManager.getCheatSource().formatCode(child.getCheatCode())));
        }
        adapter.setItems(items);
        // Scrolling only happens for a position above 0, since the list already starts at the top.
        if (scrollPosition > 0) {
            listView.smoothScrollToPosition(scrollPosition);
        }
    }

    /**
     * 切换列表模式
     *
     * @param useListMode 是否使用列表模式
     */
    private void setListMode(boolean useListMode) {
        // useListMode为true切换到靠代码描述填码模式，反之为完全靠输入代码填码模式
        if (useListMode) {
            // When switching to list mode, any code already typed moves into the first row with an
            // empty description, so it is not lost; with no code, one blank row is added. Leaving
            // list mode clears every row.
            listView.setVisibility(View.VISIBLE);
            radioModeCheck.setVisibility(View.VISIBLE);
            codeEdit.setVisibility(View.GONE);
            List<CheatEditBean> items = new ArrayList<>();
            String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(code)) {
                items.add(new CheatEditBean());
            } else {
                items.add(new CheatEditBean("", code));
                codeEdit.setText("");
            }
            adapter.setItems(items);
        } else {
            listView.setVisibility(View.GONE);
            radioModeCheck.setVisibility(View.GONE);
            codeEdit.setVisibility(View.VISIBLE);
            adapter.clearItems();
        }
        // The batch button shows only in add mode, in single-code mode, and when the cheat source
        // enables multiple insert.
        insertMultipleButton.setVisibility((addMode && !useListMode
                && OperateManager.getCheatSource().isMultipleInsertEnabled())
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDelete(final int position) {
        // A missing row, or one with both fields blank, is removed without asking; any other row
        // needs confirmation first. Removing the last row returns the dialog to single-code mode.
        final CheatEditBean item = adapter.getItem(position);
        if (item == null || TextUtils.isEmpty(item.getDesc()) && TextUtils.isEmpty(item.getCode())) {
            // 没有该项或描述和代码都为空，则直接删除
            adapter.removeItem(position);
            if (adapter.isEmpty()) {
                setListMode(false);
            }
            return;
        }

        DialogHelper.showConfirmDialog(getContext(), StringRes.delete_cheat_item_tip,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.removeItem(position);
                        if (adapter.isEmpty()) {
                            setListMode(false);
                        }
                    }
                }, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.btn_cancel) {
            this.dismiss();
        } else if (v.getId() == IdRes.btn_confirm) {
            if (addMode) {
                confirmAdd();
            } else {
                confirmEdit();
            }
        } else if (v.getId() == IdRes.btn_insert_item) {
            // The first tap, while the list is empty, switches to list mode and moves any typed
            // code into row 1; later taps add a blank row, up to a limit of 100 rows.
            if (validateInput()) {
                setListMode(true);
            } else {
                if (adapter.getCount() >= 100) {
                    ToastUtils.showToast(StringRes.add_cheat_item_full);
                    return;
                }
                adapter.addItem(new CheatEditBean());
                // Scrolling to the row count, one past the last index, brings the new last row
                // into view.
                listView.smoothScrollToPosition(adapter.getCount());
            }
        } else if (v.getId() == IdRes.btn_insert_multiple_items) {
            // If any description, code or row has been entered, the user must confirm before
            // switching to the batch dialog, because this dialog is dismissed and its input
            // dropped.
            if (!TextUtils.isEmpty(descEdit.getText())
                    || !TextUtils.isEmpty(codeEdit.getText())
                    || !adapter.isEmpty()) {
                DialogHelper.showConfirmDialog(context, StringRes.add_cheat_multiple_items_tip,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 批量插入
                                MultipleAddCheatDialog dialog = new MultipleAddCheatDialog(context,
                                        cheatListDialog);
                                dialog.show();
                                // The batch dialog is shown before this one is dismissed, and it
                                // is given the same CheatListDialog.
                                CheatEditDialog.this.dismiss();
                            }
                        }, null);
                return;
            }
            // 批量插入
            MultipleAddCheatDialog dialog = new MultipleAddCheatDialog(context, cheatListDialog);
            dialog.show();
            this.dismiss();
        } else if (v.getId() == IdRes.iv_tip) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.cheat-forum.example/BbsTopic/70481"));
                // The activity is started from the application context rather than an activity, so
                // FLAG_ACTIVITY_NEW_TASK is required; any exception, such as no app able to handle
                // the intent, is printed and ignored.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AiwuApplication.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built here, so they exist before show() applies the window size.
        this.setUpDialog();
    }

    @Override
    public void show() {
        super.show();
        // The size is applied after super.show(), with four fractions passed to DialogHelper.
        DialogHelper.applyDialogSize(this, 0.65f, 0.85f, 0.85f, 0.6f);
    }
}
