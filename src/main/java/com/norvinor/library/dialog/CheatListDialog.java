/*
 * Shows the running game's cheats in a dialog with three views: all, shared and custom. It has a
 * keyword and status filter, and delete and share modes that act only on the custom list.
 * refreshList loads the three lists from OperateManager's cheat data when the dialog is shown.
 * After that, refreshList rebuilds the adapter's groups from the loaded lists under the current
 * showType and filters. Button clicks and adapter callbacks move the mode between NORMAL,
 * FOR_DELETE and FOR_SHARE through setMode, which also sets the footer buttons through
 * updateButtons. Deleting removes flagged custom cheats, reports their original indexes to the
 * cheat source and writes the data files; the host activity is paused while the dialog shows and
 * resumed when it closes.
 */
package com.norvinor.library.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvinor.ColorRes;
import com.norvinor.DrawableRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.StyleRes;
import com.norvinor.ToShareCheatBean;
import com.norvinor.library.AiwuApplication;
import com.norvinor.library.OperateManager;
import com.norvinor.library.ShareHelper;
import com.norvinor.library.bean.CheatBaseBean;
import com.norvinor.library.bean.CheatChildBean;
import com.norvinor.library.bean.CheatDataBean;
import com.norvinor.library.bean.CheatGroupBean;
import com.norvinor.library.database.ArchiveDatabase;
import com.norvinor.library.netWork.DefaultCallback;
import com.norvinor.library.netWork.HttpHelper;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.LogUtils;
import com.norvinor.library.ui.MiscUtils;
import com.norvinor.library.ui.ToastUtils;
import com.norvinor.library.ui.ActivityResultHelper.ResultCallback;
import com.norvinor.library.adapter.CheatExpandableAdapter;
import com.norvinor.library.view.popup.base.PopupBuilder;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class CheatListDialog extends AlertDialog implements View.OnClickListener,
        CheatExpandableAdapter.OnItemActionListener, ResultCallback,
        DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    /**
     * Modes the list can be in; the value is also given to the adapter in setMode and decides
     * which footer buttons updateButtons shows.
     */
    private static final int NORMAL = 0;
    private static final int FOR_DELETE = 1;
    private static final int FOR_SHARE = 2;

    private View contentView;
    /**
     * Current mode, changed only through setMode so the adapter and the buttons stay in step with
     * it.
     */
    private int mode = NORMAL;
    /**
     * Which list is shown: 0 merges custom, shared and platform cheats, 1 is shared only and 2 is
     * custom only; set from the radio group in bindViews.
     */
    private int showType = 0;
    /**
     * Status the list is filtered by, or -1 for no status filter; set from the status popup.
     */
    private int filterStatus = -1;
    private EditText filterEdit;
    private TextView filterStatusView;
    private ExpandableListView listView;
    protected CheatExpandableAdapter adapter;
    private RadioButton customRadioButton;
    private TextView insertButton;
    private TextView deleteButton;
    private TextView shareButton;
    private TextView cancelButton;
    private ViewGroup contentLayout;
    private ViewGroup footerLayout;
    private TextView selectAllButton;

    /**
     * Lists taken from the cheat data by refreshList(true), or empty lists when there is no data;
     * delete, share and select-all read and change customCheats.
     */
    private List<CheatGroupBean> customCheats;
    private List<CheatGroupBean> shareCheats;
    private List<CheatGroupBean> platformCheats;
    /**
     * Kept for inflating the layout, reading strings and opening the edit dialogs.
     */
    private Context context;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    private CheatListDialog(Context context) {
        super(context, StyleRes.AiWuDialog);
        this.context = context;
    }

    /**
     * 显示筛选状态弹窗
     *
     * @param anchor 锚点视图
     */
    private void showFilterStatusPopup(View anchor) {
        // Each popup entry picks a status; choosing the one already active only closes the popup,
        // otherwise the label is updated and the list re-filtered without reloading data.
        new PopupBuilder(anchor, LayoutRes.pop_cheat_status) {

            private void selectFilterStatus(int status) {
                dismiss();
                if (filterStatus != status) {
                    filterStatus = status;
                    updateFilterStatusText();
                    refreshList(false);
                }
            }

            @Override
            protected void initContent(View popupView) {
                TextView allText = popupView.findViewById(IdRes.tv_all);
                TextView okText = popupView.findViewById(IdRes.tv_ok);
                TextView unknownText = popupView.findViewById(IdRes.tv_unknown);
                allText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -1 clears the status filter, the same value refreshList treats as no
                        // status filter.
                        selectFilterStatus(-1);
                    }
                });
                okText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectFilterStatus(CheatBaseBean.CHEAT_STATUS_OK);
                    }
                });
                unknownText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectFilterStatus(CheatBaseBean.CHEAT_STATUS_UNKNOWN);
                    }
                });
            }
        }.setHeight(144)
                .setFocusable(false)
                .setOutsideTouchable(true)
                .setWidth(anchor.getWidth())
                .show();
    }

    /**
     * 删除选中的金手指
     */
    private synchronized void deleteSelectedCheats() {
        // Nothing has been loaded yet, so there is nothing to delete or save.
        if (customCheats == null) {
            return;
        }
        // Recorded indexes are positions before any removal, because groupIndex and childIndex
        // advance for every item whether or not it is removed; e.g. if group 3 has children 0, 1
        // and 2 and children 0 and 2 are flagged, the map gets 3 -> [0, 2].
        Iterator<CheatGroupBean> iterator = customCheats.iterator();
        // A LinkedHashMap keeps entries in visiting order, so group indexes appear in ascending
        // order.
        LinkedHashMap<Integer, List<Integer>> removedInfoMap = new LinkedHashMap<>();
        int groupIndex = 0;
        boolean hasEnabledCheat = false;
        while (iterator.hasNext()) {
            CheatGroupBean groupBean = iterator.next();
            if (groupBean.haveChildren()) {
                Iterator<CheatChildBean> childIterator = groupBean.getChildren().iterator();
                List<Integer> removedChildren = new ArrayList<>();
                int childIndex = 0;
                while (childIterator.hasNext()) {
                    CheatChildBean childBean = childIterator.next();
                    if (childBean.isDeleteSelected()) {
                        if (childBean.isEnable()) {
                            hasEnabledCheat = true;
                        }
                        childIterator.remove();
                        removedChildren.add(childIndex);
                    }
                    childIndex++;
                }
                // A group left with no children is dropped; one left with a single child becomes a
                // plain cheat using that child's description, code and enable flag. In the example
                // above, child 1 becomes the group's own cheat.
                if (!removedChildren.isEmpty()) {
                    removedInfoMap.put(groupIndex, removedChildren);
                    int childCount = groupBean.getChildren().size();
                    if (childCount == 0) {
                        iterator.remove();
                    } else if (childCount == 1) {
                        CheatChildBean childBean = groupBean.getChildren().get(0);
                        groupBean.change2SingleCheat(childBean.getDesc(),
                                childBean.getCheatCode(), childBean.isEnable());
                    }
                }
            } else {
                // A childless group is removed whole and marked with a null list in the map
                // instead of a list of child indexes.
                if (groupBean.isDeleteSelected()) {
                    if (groupBean.isEnable()) {
                        hasEnabledCheat = true;
                    }
                    iterator.remove();
                    removedInfoMap.put(groupIndex, null);
                }
            }
            groupIndex++;
        }

        LogUtils.log("删除金手指", removedInfoMap.toString());
        //记录删除信息
        OperateManager.getCheatSource().recordRemoved(removedInfoMap);
        //如果删除的金手指包含开启的信息，标记为需要保存
        if (hasEnabledCheat) {
            OperateManager.getCheatSource().setCheatChanged(true);
        }
        //刷新列表
        refreshList(false);

        //保存金手指
        CheatDataBean cheatData = OperateManager.getCheatData();
        // Saving happens only after the in-memory removal. The cheat source collects and updates
        // the cheats from the changed data, then fastjson serializes the whole data and the custom
        // list alone, and each is written to its own path.
        String cheats = OperateManager.getCheatSource().collectCheats(cheatData);
        OperateManager.getCheatSource().updateCheats(cheats, cheatData);
        //写入金手指文件
        String cheatString = JSON.toJSONString(cheatData);
        OperateManager.getCheatSource().saveCheatData(OperateManager.getCheatSource().getCheatDataPath(), cheatString);
        //写入自定义金手指文件
        String customString = JSON.toJSONString(cheatData.getCustomCheatList());
        OperateManager.getCheatSource().saveCustomCheats(OperateManager.getCheatSource().getCustomCheatPath(), customString);
    }

    /**
     * 设置对话框
     */
    private void setupDialog() {
        // contentView is kept because showCheatEditor and showInsertDialog pass it to the cheat
        // source and do nothing while it is null.
        contentView = View.inflate(context, LayoutRes.pop_cheat_list, null);
        setContentView(contentView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        //设置显示、关闭监听
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        // Every button wired here goes to onClick, which dispatches on the view id.
        findViewById(IdRes.btn_close).setOnClickListener(this);

        insertButton = findViewById(IdRes.btn_insert);
        insertButton.setOnClickListener(this);

        customRadioButton = findViewById(IdRes.rb_custom);
        ((RadioGroup) findViewById(IdRes.rg_show_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (adapter != null) {
                    // Maps the checked radio id to showType: the share button gives 1, the custom
                    // button gives 2 and any other id gives 0. The adapter check ignores changes
                    // fired before the adapter is created further down.
                    int showType = checkedId == IdRes.rb_share ? 1 : (checkedId == IdRes.rb_custom ? 2 : 0);
                    setShowType(showType);
                }
            }
        });

        //初始化筛选控件
        filterEdit = findViewById(IdRes.et_filter_keyword);
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters the loaded lists without reloading data.
                refreshList(false);
            }
        });
        filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard, since the list was already filtered as
                // the text changed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MiscUtils.hideSoftKeyboard(v);
                    return true;
                }
                return false;
            }
        });
        filterStatusView = findViewById(IdRes.tv_filter_status);
        filterStatusView.setOnClickListener(this);

        contentLayout = findViewById(IdRes.layout_content);
        footerLayout = findViewById(IdRes.layout_footer);
        selectAllButton = findViewById(IdRes.btn_select_all);
        selectAllButton.setOnClickListener(this);
        deleteButton = findViewById(IdRes.btn_delete);
        deleteButton.setOnClickListener(this);
        shareButton = findViewById(IdRes.btn_share);
        shareButton.setOnClickListener(this);
        cancelButton = findViewById(IdRes.btn_cancel);
        cancelButton.setOnClickListener(this);

        //初始化列表
        listView = findViewById(IdRes.listView);
        listView.setEmptyView(findViewById(IdRes.emptyView));
        // The dialog is the adapter's action listener and receives onStatusSelected and
        // onShareClick.
        adapter = new CheatExpandableAdapter();
        adapter.setActionListener(this);
        listView.setAdapter(adapter);

        if (OperateManager.getCheatSource() != null) {
            if (OperateManager.getCheatSource().isTreeMode()) {
                //设置列表子项点击监听
                listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // A group with no children opens the editor and returns true, which
                        // consumes the click so the list does not try to expand it. A group with
                        // children returns false and expands or collapses as usual.
                        CheatGroupBean group = adapter.getGroup(groupPosition);
                        if (group != null && !group.haveChildren()) {
                            showCheatEditor(group, groupPosition, -1);
                            return true;
                        }
                        return false;
                    }
                });
                listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                                int childPosition, long id) {
                        CheatGroupBean group = adapter.getGroup(groupPosition);
                        // A child click opens the editor at that child's position inside its
                        // group.
                        showCheatEditor(group, groupPosition, childPosition);
                        return false;
                    }
                });
            }

            // Simple mode hides the insert button, the list-type switch and the filter row;
            // updateButtons also keeps insert hidden in this mode.
            if (OperateManager.getCheatSource().isSimpleMode()) {
                insertButton.setVisibility(View.INVISIBLE);
                findViewById(IdRes.rg_show_type).setVisibility(View.GONE);
                findViewById(IdRes.layout_filter).setVisibility(View.GONE);
            }
        }
    }

    public static CheatListDialog create(Context context) {
        // The constructor is private, so instances come only from this factory; the views are
        // built later in onCreate.
        return new CheatListDialog(context);
    }

    /**
     * 清空删除、分享选中的数据
     */
    private void clearSelection() {
        // Leaving the mode first resets the adapter and buttons; then every delete and share flag
        // in the custom list, on groups and on children, is cleared.
        setMode(NORMAL);
        //自定义金手指
        for (CheatGroupBean groupBean : customCheats) {
            groupBean.setDeleteSelected(false);
            groupBean.setShareSelected(false);
            if (groupBean.haveChildren()) {
                for (CheatChildBean childBean : groupBean.getChildren()) {
                    childBean.setDeleteSelected(false);
                    childBean.setShareSelected(false);
                }
            }
        }
    }

    /**
     * 执行删除操作
     */
    private void startDelete() {
        // The first press of delete enters FOR_DELETE. In that mode the next press asks for
        // confirmation when anything is flagged, or shows a toast when nothing is.
        if (mode == FOR_DELETE) {//当前为删除状态
            //判断是否删除数据
            boolean isCheckedDelete = false;
            for (CheatGroupBean groupBean : customCheats) {
                if (groupBean.haveChildren()) {
                    for (CheatChildBean childBean : groupBean.getChildren()) {
                        // The assignment keeps the child's flag, so the loop stops at the first
                        // flagged child. For groups with children only the children's flags count,
                        // not the group's own.
                        if (isCheckedDelete = childBean.isDeleteSelected()) {
                            break;
                        }
                    }
                } else {
                    isCheckedDelete = groupBean.isDeleteSelected();
                }
                if (isCheckedDelete) {
                    break;
                }
            }
            if (isCheckedDelete) {
                confirmDelete();
            } else {
                ToastUtils.showToast(StringRes.delete_cheat_empty);
            }
        } else {
            // Delete mode is not entered while there are no custom cheats.
            if (customCheats == null || customCheats.isEmpty()) {
                ToastUtils.showToast(StringRes.delete_cheat_no_item);
                return;
            }
            //设置删除模式
            setMode(FOR_DELETE);
        }
    }

    /**
     * 执行全选操作
     */
    private void selectAll() {
        //选中所有
        if (mode == FOR_DELETE || mode == FOR_SHARE) {
            // Sets the current mode's flag on every custom group and all of its children, then
            // redraws once; in NORMAL mode the button does nothing.
            for (CheatGroupBean groupBean : customCheats) {
                if (mode == FOR_DELETE) {
                    groupBean.setDeleteSelected(true);
                } else {
                    groupBean.setShareSelected(true);
                }
                if (groupBean.haveChildren()) {
                    for (CheatChildBean childBean : groupBean.getChildren()) {
                        if (mode == FOR_DELETE) {
                            childBean.setDeleteSelected(true);
                        } else {
                            childBean.setShareSelected(true);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 执行分享操作
     */
    private void startShare() {
        // As with delete, the first press enters FOR_SHARE and the next press shares whatever is
        // flagged.
        if (mode == FOR_SHARE) {//当前为分享状态
            List<CheatGroupBean> list = new ArrayList<>();
            // A whole group is added when any of its children is flagged, or, for a childless
            // group, when its own flag is set. So the shared list holds groups, never separate
            // children.
            for (CheatGroupBean groupBean : customCheats) {
                //判断是否分享数据
                boolean isCheckedShare = false;
                if (groupBean.haveChildren()) {
                    for (CheatChildBean childBean : groupBean.getChildren()) {
                        if (isCheckedShare = childBean.isShareSelected()) {
                            break;
                        }
                    }
                } else {
                    isCheckedShare = groupBean.isShareSelected();
                }
                if (isCheckedShare) {
                    list.add(groupBean);
                }
            }
            if (!list.isEmpty()) {
                // The dialog is passed as the ResultCallback, and onResult handles what comes
                // back.
                ShareHelper.shareCheats(list, this);
                return;
            }
            ToastUtils.showToast(StringRes.share_cheat_empty);
        } else {
            if (customCheats == null || customCheats.isEmpty()) {
                ToastUtils.showToast(StringRes.share_cheat_no_item);
                return;
            }
            //设置分享模式
            setMode(FOR_SHARE);
        }
    }

    /**
     * 按照当前状态更新内容显示
     */
    private void updateButtons() {
        //非分享列表时显示插入按钮（简单模式不显示）
        boolean simpleMode = OperateManager.getCheatSource() != null && OperateManager.getCheatSource().isSimpleMode();
        // Insert shows on the all and custom lists, but not on the shared list or in simple mode.
        insertButton.setVisibility(showType != 1 && !simpleMode ? View.VISIBLE : View.INVISIBLE);
        // Only the custom list has a footer. Share mode shows share-commit, cancel and select-all;
        // delete mode shows confirm-delete, cancel and select-all; normal mode shows only delete
        // and share.
        if (showType == 2) {//当前显示自定义金手指
            if (mode == FOR_SHARE) {//分享状态
                deleteButton.setVisibility(View.GONE);
                shareButton.setText(StringRes.share_cheat_commit);
                shareButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
            } else if (mode == FOR_DELETE) {//删除状态
                shareButton.setVisibility(View.GONE);
                deleteButton.setText(StringRes.delete_cheat);
                deleteButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                selectAllButton.setVisibility(View.VISIBLE);
            } else {//普通状态
                deleteButton.setText(StringRes.delete);
                deleteButton.setVisibility(View.VISIBLE);
                shareButton.setText(StringRes.share_cheat);
                shareButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                selectAllButton.setVisibility(View.GONE);
            }

            footerLayout.setVisibility(View.VISIBLE);
            contentLayout.setBackgroundResource(ColorRes.bg_dialog);
        } else {
            // The other lists hide the footer and use the content drawable as background instead
            // of the plain dialog color.
            contentLayout.setBackgroundResource(DrawableRes.bg_dialog_content);
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新筛选状态显示文本
     */
    private void updateFilterStatusText() {
        if (filterStatusView != null) {
            // -1, and any status not listed, falls back to the generic filter label.
            filterStatusView.setText(filterStatus == CheatBaseBean.CHEAT_STATUS_NO
                    ? StringRes.cheat_no : (filterStatus == CheatBaseBean.CHEAT_STATUS_OK
                    ? StringRes.cheat_ok : (filterStatus == CheatBaseBean.CHEAT_STATUS_UNKNOWN ? StringRes.cheat_unknown : StringRes.emu_lib_filter)));
        }
    }

    /**
     * 设置当前模式
     *
     * @param mode 模式
     */
    private void setMode(int mode) {
        // A toast naming the new mode appears only when the mode changes, but the adapter and
        // buttons are updated on every call.
        if (this.mode != mode) {
            //提示切换模式
            String modeString;
            switch (mode) {
                case FOR_DELETE:
                    modeString = "删除";
                    break;
                case FOR_SHARE:
                    modeString = "分享";
                    break;
                case NORMAL:
                default:
                    modeString = "使用";
                    break;
            }
            ToastUtils.showToast(AiwuApplication.getContext().getString(StringRes.changed_cheat_mode_tip, modeString));
        }

        this.mode = mode;
        if (adapter != null) {
            adapter.setMode(mode);
        }

        updateButtons();
    }

    /**
     * 设置显示类型
     *
     * @param showType 显示类型
     */
    private void setShowType(int showType) {
        // Switching to the custom list, or switching while in NORMAL mode, only redraws the
        // buttons. Leaving the custom list in delete or share mode drops the mode and clears all
        // flags through clearSelection.
        this.showType = showType;
        refreshList(false);

        //自定义时才显示相应按钮
        if (showType == 2 || mode == NORMAL) {
            updateButtons();
        } else {
            clearSelection();
        }
    }

    /**
     * 弹出确认删除对话框
     */
    private void confirmDelete() {
        DialogHelper.showConfirmDialog(getContext(), StringRes.delete_cheat_tip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting needs the cheat source, so the confirmation does nothing without one;
                // after deleting, the mode returns to NORMAL.
                if (OperateManager.getCheatSource() == null) {
                    return;
                }
                deleteSelectedCheats();
                setMode(NORMAL);
            }
        }, null);
    }

    /**
     * 显示金手指编辑框
     *
     * @param group 金手指数据
     * @param groupPosition 组位置
     * @param childPosition 子项位置
     */
    private void showCheatEditor(CheatGroupBean group, int groupPosition, int childPosition) {
        // Needs the dialog's content view, a cheat source and a group, or nothing happens.
        // childPosition is -1 when a childless group was clicked.
        if (contentView == null || OperateManager.getCheatSource() == null || group == null) {
            return;
        }
        // The list may be filtered or show one type only, so the source is told the group's
        // place in its own data.
        int groupIndex = OperateManager.getCheatData().indexOf(group);
        // The cheat source may handle the click itself; when interceptGroupClick returns true, no
        // editor opens.
        if (OperateManager.getCheatSource().interceptGroupClick(this, contentView, adapter, group, groupIndex)) {
            return;
        }
        new CheatEditDialog(context, this, group, groupIndex, childPosition).show();
    }

    /**
     * 显示插入对话框
     */
    public void showInsertDialog(boolean isCustom) {
        if (contentView == null || OperateManager.getCheatSource() == null) {
            return;
        }
        // Same pattern for inserting: when the source does not take over, CheatEditDialog opens
        // for a new cheat, custom or not according to isCustom.
        if (OperateManager.getCheatSource().interceptInsert(this, contentView, adapter, isCustom)) {
            return;
        }
        new CheatEditDialog(context, this, isCustom).show();
    }

    @Override
    public void onStatusSelected(CheatBaseBean item, boolean checked) {
        //更改金手指启用、禁止状态
        ArchiveDatabase.getInstance().setCheatStatus(item.getCheatId(), checked);
        // The item's status follows the value just written to the database: checked gives
        // CHEAT_STATUS_OK and unchecked gives CHEAT_STATUS_NO.
        item.setStatus(checked ? CheatBaseBean.CHEAT_STATUS_OK : CheatBaseBean.CHEAT_STATUS_NO);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        //上报该金手指类型状态改变
        HttpHelper.buildRequest("https://service.cheat-stats.example/Count.aspx", "CheatListPop")
                .v("Act", "Eval_EmuCheat")
                .u("Id", item.getCheatId())
                .w("isValid", checked)
                .e(new DefaultCallback<>());
    }

    @Override
    public void onShareClick(CheatBaseBean item, int groupPosition) {
        // Flags the item for sharing, a group together with all its children. It then switches to
        // the custom list, enters share mode and expands the group at groupPosition so its
        // children show.
        if (item instanceof CheatGroupBean) {
            item.setShareSelected(true);
            if (((CheatGroupBean) item).haveChildren()) {
                for (CheatChildBean childBean : ((CheatGroupBean) item).getChildren()) {
                    childBean.setShareSelected(true);
                }
            }
        } else if (item instanceof CheatChildBean) {
            item.setShareSelected(true);
        }
        if (!customRadioButton.isChecked()) {
            // Checking the custom radio fires the radio listener, which runs setShowType(2) before
            // setMode below.
            customRadioButton.setChecked(true);
        }
        setMode(FOR_SHARE);
        //展开组
        listView.expandGroup(groupPosition);
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        // Results that arrive after the dialog has closed are ignored.
        if (!isShowing()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            // cheat_codes holds the shared cheats, and the prompt shows how many there are.
            // Confirming it deletes the matching cheats from the custom list.
            final ArrayList<ToShareCheatBean> codes = (ArrayList<ToShareCheatBean>) data.getSerializableExtra("cheat_codes");
            if (codes != null && !codes.isEmpty()) {
                DialogHelper.showConfirmDialog(getContext(),
                        context.getString(StringRes.share_cheat_success_tip, codes.size()),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // An entry with children matches a custom child when the group
                                    // description equals the entry title and the child's code and
                                    // description equal the child entry's. An entry without
                                    // children matches a custom group by code and description.
                                    // Every match is flagged, then all are removed in one
                                    // deleteSelectedCheats call.
                                    for (ToShareCheatBean codeBean : codes) {
                                        List<ToShareCheatBean> childCodes = codeBean.getChildList();
                                        if (childCodes != null && !childCodes.isEmpty()) {
                                            for (ToShareCheatBean childCodeBean : childCodes) {
                                                for (CheatGroupBean groupBean : customCheats) {
                                                    if (groupBean.getDesc().equals(codeBean.getTitle())) {
                                                        if (groupBean.haveChildren()) {
                                                            for (CheatChildBean childBean : groupBean.getChildren()) {
                                                                if (childBean.getCheatCode().equals(childCodeBean.getCode())
                                                                        && childBean.getDesc().equals(childCodeBean.getTitle())) {
                                                                    childBean.setDeleteSelected(true);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            for (CheatGroupBean groupBean : customCheats) {
                                                if (codeBean.getCode().equals(groupBean.getCheatCode())
                                                        && codeBean.getTitle().equals(groupBean.getDesc())) {
                                                    groupBean.setDeleteSelected(true);
                                                }
                                            }
                                        }
                                    }
                                    deleteSelectedCheats();
                                    setMode(NORMAL);
                                    ToastUtils.showToast(StringRes.share_cheat_delete_success_tip);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.btn_close) {
            dismiss();
        } else if (v.getId() == IdRes.btn_insert) {
            showInsertDialog(false);
        } else if (v.getId() == IdRes.btn_delete) {
            startDelete();
        } else if (v.getId() == IdRes.btn_share) {
            startShare();
        } else if (v.getId() == IdRes.btn_cancel) {
            // Cancel leaves delete or share mode and clears every flag.
            clearSelection();
        } else if (v.getId() == IdRes.btn_select_all) {
            selectAll();
        } else if (v.getId() == IdRes.tv_filter_status) {
            showFilterStatusPopup(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dialog runs onCreate during the first show(), so the views and adapter exist before
        // show() calls refreshList.
        super.onCreate(savedInstanceState);
        setupDialog();
        bindViews();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host is resumed only when the cheat source exists and is enabled, the same
        // conditions onShow uses to pause it.
        if (OperateManager.getCheatSource() != null && OperateManager.getCheatSource().isEnabled() && OperateManager.getActivityHost() != null) {
            OperateManager.getActivityHost().resume();
        }
        c.e.a.a.h().a("CheatListPop");
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Pauses the host activity while the list is open, under the conditions onDismiss uses to
        // resume it.
        if (OperateManager.getCheatSource() != null && OperateManager.getCheatSource().isEnabled() && OperateManager.getActivityHost() != null) {
            OperateManager.getActivityHost().pause();
        }
    }

    @Override
    public void show() {
        // super.show() runs onCreate the first time, which binds filterEdit and the adapter that
        // refreshList reads. The size is applied to the shown window, then the lists are reloaded
        // from the current cheat data.
        super.show();
        DialogHelper.applyDialogSize(this, 0.8f, 0.9f, 0.9f, 0.65f);
        refreshList(true);
    }

    /**
     * 根据当前显示类型更新列表
     *
     * @param reloadData 重载数据
     */
    protected void refreshList(boolean reloadData) {
        // With reloadData the three lists are taken afresh from the cheat data; without it the
        // last loaded lists are reused, so type and filter changes cause no reload.
        if (reloadData) {
            CheatDataBean cheatData = OperateManager.getCheatData();
            if (cheatData == null) {
                customCheats = new ArrayList<>();
                shareCheats = new ArrayList<>();
                platformCheats = new ArrayList<>();
            } else {
                customCheats = cheatData.getCustomCheatList();
                shareCheats = cheatData.getShareCheatList();
                platformCheats = cheatData.getAiWuCheatList();
            }
        }
        if (adapter != null) {
            List<CheatGroupBean> data;
            // The all view builds a new list in the order custom, shared, platform; the
            // single-type views use the loaded list itself.
            if (showType == 1) {
                data = shareCheats;
            } else if (showType == 2) {
                data = customCheats;
            } else {
                data = new ArrayList<>();
                data.addAll(customCheats);
                data.addAll(shareCheats);
                data.addAll(platformCheats);
            }
            String keyword = filterEdit.getText().toString();
            // Filtering runs only when a keyword or a status is set, and an item must pass both
            // tests. The keyword test passes when the group description or any child description
            // contains the keyword. The status test passes when any child has the status, or for a
            // childless group its own status matches. E.g. keyword "hp" keeps a group "Player"
            // with child "Max hp".
            if (!TextUtils.isEmpty(keyword) || filterStatus != -1) {
                List<CheatGroupBean> filteredData = new ArrayList<>();
                for (CheatGroupBean bean : data) {
                    // 如果过滤关键字非空
                    if (!TextUtils.isEmpty(keyword)) {
                        //若存在子项，判断组名称或子项名称
                        if (bean.haveChildren()) {
                            //首先判断组名称是否包含关键字
                            if (!bean.getDesc().contains(keyword)) {
                                //如果包含的子项数量小于1，跳过
                                int keywordNum = 0;
                                for (CheatChildBean childBean : bean.getChildren()) {
                                    if (childBean.getDesc().contains(keyword)) {
                                        keywordNum++;
                                    }
                                }
                                if (keywordNum < 1) {
                                    continue;
                                }
                            }
                        } else {
                            //没有子项，但是名称中不包含，跳过
                            if (!bean.getDesc().contains(keyword)) {
                                continue;
                            }
                        }
                    }
                    //筛选状态过滤
                    if (filterStatus != -1) {
                        //若存在子项，判断所有子项
                        if (bean.haveChildren()) {
                            boolean hasFilterStatus = false;
                            for (CheatChildBean childBean : bean.getChildren()) {
                                if (childBean.getFilterStatus() == filterStatus) {
                                    hasFilterStatus = true;
                                    break;
                                }
                            }
                            if (!hasFilterStatus) {
                                continue;
                            }
                        } else {
                            //没有子项，但是筛选状态不符合
                            if (bean.getFilterStatus() != filterStatus) {
                                continue;
                            }
                        }
                    }
                    //符合过滤条件项加入显示列表中
                    filteredData.add(bean);
                }
                data = filteredData;
            }
            // Filtered or not, the result replaces the adapter's groups, so the list matches the
            // current type and filters.
            adapter.setGroups(data);
        }
    }
}
