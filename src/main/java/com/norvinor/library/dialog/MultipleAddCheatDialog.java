/*
 * Takes a block of cheat text, parses it with the current cheat source and adds the resulting
 * groups to the custom cheat list. A preview toggle swaps the text box for an expandable list of
 * the parsed groups, where tapping a single-item group or a child opens an edit dialog. On
 * confirm, importCheats checks the parse, puts the groups at the front of the stored cheat data,
 * persists it through the cheat source and asks the owning CheatListDialog to refresh. The view is
 * inflated in onCreate, so the fields exist only after the first show().
 */
package com.norvinor.library.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.norvinor.ColorRes;
import com.norvinor.DimenRes;
import com.norvinor.DrawableRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.StyleRes;
import com.norvinor.library.AiwuApplication;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.CheatDataBean;
import com.norvinor.library.bean.CheatGroupBean;
import com.norvinor.library.ui.DialogHelper;
import com.norvinor.library.ui.ToastUtils;
import com.norvinor.library.adapter.CheatExpandableAdapter;
import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 批量添加金手指
 */
public class MultipleAddCheatDialog extends AlertDialog implements View.OnClickListener {

    private final Context context;
    /**
     * Owning list dialog, refreshed after a successful import.
     */
    private final CheatListDialog cheatListDialog;
    private View dialogView;
    private EditText cheatInput;
    private ViewGroup listContainer;
    private ExpandableListView groupList;
    private CheatExpandableAdapter groupAdapter;
    private CheckBox previewCheckBox;

    public MultipleAddCheatDialog(Context context, CheatListDialog cheatListDialog) {
        super(context, StyleRes.AiWuDialog);
        this.context = context;
        this.cheatListDialog = cheatListDialog;
    }


    /**
     * 确认导入金手指。
     */
    private void importCheats() {
        // Import always parses the current text box, not the groups shown in preview.
        List<CheatGroupBean> groupBeans = OperateManager.getCheatSource().parseCheats(cheatInput.getText().toString());
        if (groupBeans.isEmpty()) {
            ToastUtils.showToast(StringRes.add_cheat_multiple_items_empty_tip);
            return;
        }
        // Any group that has a children list needs at least two entries, and the toast names its
        // 1-based position, so a third group with one child reports 3; a group whose children list
        // is null passes.
        for (int i = 0; i < groupBeans.size(); i++) {
            CheatGroupBean cheatGroupBean = groupBeans.get(i);
            if (cheatGroupBean.getChildren() != null) {
                if (cheatGroupBean.getChildren().size() < 2) {
                    ToastUtils.showToast(context.getString(StringRes.add_cheat_multiple_items_group_item_no_2_tip, i + 1));
                    return;
                }
            }
        }
        // With no stored cheat data a fresh bean is started, so the first import creates the
        // store.
        CheatDataBean cheatDataBean = OperateManager.getCheatData();
        if (cheatDataBean == null) {
            cheatDataBean = new CheatDataBean();
        }
        // Inserting at index 0 puts the imported groups, in parsed order, ahead of the existing
        // custom groups.
        cheatDataBean.getCustomCheatList().addAll(0, groupBeans);
        dismiss();
        // The same bean is handed to the source and then written twice as JSON. The whole bean
        // goes to the data path and the custom list alone to the custom path. Both writes
        // follow the insert above, so the two copies hold the same list.
        OperateManager.getCheatSource().updateCheats(OperateManager.getCheatSource().collectCheats(cheatDataBean), cheatDataBean);
        String data = JSON.toJSONString(cheatDataBean);
        OperateManager.getCheatSource().saveCheatData(OperateManager.getCheatSource().getCheatDataPath(), data);
        data = JSON.toJSONString(cheatDataBean.getCustomCheatList());
        OperateManager.getCheatSource().saveCustomCheats(OperateManager.getCheatSource().getCustomCheatPath(), data);
        cheatListDialog.refreshList(true);
    }

    private void createView() {
        // Back closes the dialog but an outside tap does not, so typed text is not lost to a stray
        // touch.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        dialogView = View.inflate(context, LayoutRes.pop_multiple_add_cheat, null);
        // Views are looked up on the inflated dialogView before it becomes the content view.
        initViews();
        setContentView(dialogView);
    }

    /**
     * 初始化控件。
     */
    private void initViews() {
        cheatInput = dialogView.findViewById(IdRes.et_content);
        // With no cheat source the hint is set to an empty string instead of being read from the
        // source.
        cheatInput.setHint(OperateManager.getCheatSource() == null ? "" : OperateManager.getCheatSource().getInputHint());
        listContainer = dialogView.findViewById(IdRes.layout_lv);
        groupList = dialogView.findViewById(IdRes.listView);
        // The empty view is shown while the parsed list has no groups.
        groupList.setEmptyView(dialogView.findViewById(IdRes.emptyView));
        groupAdapter = new CheatExpandableAdapter();
        groupAdapter.setMode(3);
        groupList.setAdapter(groupAdapter);
        groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                CheatGroupBean bean = groupAdapter.getGroup(groupPosition);
                // A group without children acts as a single item: the tap opens the editor with
                // child position -1 and returns true, so the list does not try to expand it.
                // Groups with children return false and expand or collapse as usual.
                if (bean != null && !bean.haveChildren()) {
                    showItemDialog(bean, groupPosition, -1);
                    return true;
                }
                return false;
            }
        });
        groupList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                CheatGroupBean bean = groupAdapter.getGroup(groupPosition);
                // Child taps open the editor on the parent group with both positions; returning
                // false leaves the list's own click handling in place.
                showItemDialog(bean, groupPosition, childPosition);
                return false;
            }
        });
        dialogView.findViewById(IdRes.btn_confirm).setOnClickListener(this);
        dialogView.findViewById(IdRes.btn_cancel).setOnClickListener(this);
        previewCheckBox = dialogView.findViewById(IdRes.cb_preview_mode);
        initCheckBoxDrawable();
        previewCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes made while the box is pressed, that is by a user tap, switch the
                // view; calling setChecked from code does not.
                if (buttonView.isPressed()) {
                    switchPreview(isChecked);
                }
            }
        });
        dialogView.findViewById(IdRes.iv_tip).setOnClickListener(this);
    }

    private void initCheckBoxDrawable() {
        // Side length in pixels of the check box image, taken from the dimension resource.
        int size = AiwuApplication.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_25);
        StateListDrawable drawable = new StateListDrawable();
        Drawable uncheckedDrawable = AiwuApplication.getContext().getResources().getDrawable(DrawableRes.bg_cb_rec_unchecked);
        // Only the unchecked image is tinted with the stroke colour; the checked image keeps its
        // own colours.
        androidx.core.graphics.drawable.DrawableCompat.setTint(uncheckedDrawable, androidx.core.content.ContextCompat.getColor(AiwuApplication.getContext(), ColorRes.stroke));
        // -state_checked matches when the box is not checked; StateListDrawable uses the first
        // entry whose states match.
        drawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
        Drawable checkedDrawable = AiwuApplication.getContext().getResources().getDrawable(DrawableRes.bg_cb_rec_checked);
        drawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        // setCompoundDrawables draws at the drawable's own bounds, so they are set explicitly to a
        // size-by-size square.
        drawable.setBounds(0, 0, size, size);
        previewCheckBox.setCompoundDrawables(drawable, null, null, null);
    }

    private void showItemDialog(CheatGroupBean bean, int groupPosition, int childPosition) {
        if (bean != null) {
            // A null group opens nothing.
            new CheatEditDialog(context, bean, groupPosition, childPosition).show();
        }
    }

    /**
     * 切换解析后预览。
     */
    private void switchPreview(boolean isPreview) {
        if (isPreview) {
            // Each switch into preview parses the current text again and replaces the groups
            // shown; leaving preview only swaps visibility back.
            List<CheatGroupBean> groupBeans = OperateManager.getCheatSource().parseCheats(cheatInput.getText().toString());
            groupAdapter.setGroups(groupBeans);
            listContainer.setVisibility(View.VISIBLE);
            cheatInput.setVisibility(View.GONE);
        } else {
            cheatInput.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.btn_cancel) {
            dismiss();
        } else if (view.getId() == IdRes.btn_confirm) {
            importCheats();
        } else if (view.getId() == IdRes.iv_tip) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/BbsTopic/70481"));
                // The activity is started from the application context rather than an activity,
                // which needs FLAG_ACTIVITY_NEW_TASK; a failed start, such as no app able to open
                // the link, is printed and ignored.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AiwuApplication.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate runs on the first show, so createView and all field lookups happen then.
        super.onCreate(savedInstanceState);
        createView();
    }

    @Override
    public void show() {
        super.show();
        // Sizing comes after super.show(), once the dialog's window has been created.
        DialogHelper.applyDialogSize(this, 0.65f, 0.88f, 0.85f, 0.6f);
    }
}
