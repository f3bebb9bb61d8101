/*
 * Renders cheat groups as expandable rows with their cheats as children. Taps on enable boxes go
 * to OperateManager's cheat source, which is told the new enable state and then asked to apply
 * cheats. The mode field switches the whole list between toggling cheats and ticking selection
 * boxes. In selection modes only custom rows get a selection box; non-custom child rows and
 * childless groups keep an enable box that cannot be clicked. Each bound row also reads a cheat
 * status from ArchiveDatabase and either shows an icon or offers ok/no buttons. Those choices, and
 * share taps in normal mode, go to OnItemActionListener.
 */
package com.norvinor.library.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.DimenRes;
import com.norvinor.DrawableRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringRes;
import com.norvinor.library.AiwuApplication;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.CheatBaseBean;
import com.norvinor.library.bean.CheatChildBean;
import com.norvinor.library.bean.CheatGroupBean;
import com.norvinor.library.database.ArchiveDatabase;
import com.norvinor.library.ui.ToastUtils;

import java.util.List;

/**
 * Expandable list of cheat groups and their children. Group and child positions index straight
 * into the group list and each group's child list. The list may be filtered or show one type only,
 * so the cheat source is told a group by its place in the source's data (CheatDataBean.indexOf).
 */
public class CheatExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Pixel sizes are read once per adapter from the application context. They set the divider
     * height, the two divider margins and the bounds of the enable-box drawable.
     */
    private final int dividerHeight = AiwuApplication.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_1);
    private final int marginSmall = AiwuApplication.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_15);
    private final int marginLarge = AiwuApplication.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_25);
    private final int checkboxSize = AiwuApplication.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_30);

    /**
     * Held by reference, so enable states and selection flags are written straight onto these
     * beans.
     */
    private List<CheatGroupBean> cheatGroups;
    // 0: normal, 1: selecting for deletion, 2: selecting for sharing
    private int mode = 0;
    /**
     * Receives status choices and share taps; while it is null those taps do nothing.
     */
    private OnItemActionListener actionListener;

    /**
     * Keeps the beans and the cheat source in step when one child's enable box is tapped. Turning
     * a child off clears just that child and stops. Turning one on in a group whose isCheckbox is
     * false also switches off every other enabled child, so only one stays on. For example, with
     * child 0 on and child 2 tapped, the loop turns child 0 off in both places and marks child 2,
     * then the call after the loop enables child 2. Cheats are applied once at the end either way.
     */
    private void updateChildEnabled(int groupPosition, int childPosition, boolean enabled) {
        // With no cheat source nothing changes, not even the beans.
        if (OperateManager.getCheatSource() != null) {
            CheatGroupBean group = getGroup(groupPosition);
            if (group != null && group.getChildren() != null) {
                int groupIndex = OperateManager.getCheatData().indexOf(group);
                List<CheatChildBean> children = group.getChildren();
                for (int i = 0; i < children.size(); i++) {
                    CheatChildBean bean = children.get(i);
                    if (i == childPosition) {
                        bean.setEnable(enabled);
                        if (!enabled) {
                            OperateManager.getCheatSource().setCheatEnable(groupIndex, childPosition, false, false);
                            break;
                        }
                    } else if (enabled && !group.isCheckbox() && bean.isEnable()) {
                        OperateManager.getCheatSource().setCheatEnable(groupIndex, i, false, false);
                        bean.setEnable(false);
                    }
                }
                if (enabled) {
                    OperateManager.getCheatSource().setCheatEnable(groupIndex, childPosition, true, false);
                }
                OperateManager.getCheatSource().applyCheats(false);
            }
        }
    }

    /**
     * Used for groups without children. It passes -1 in the child slot and true as the last flag,
     * where child updates pass a child index and false. Unlike updateChildEnabled, it leaves the
     * bean to the caller, which sets it first.
     */
    private void updateGroupEnabled(int groupPosition, boolean enabled) {
        if (OperateManager.getCheatSource() != null) {
            OperateManager.getCheatSource().setCheatEnable(OperateManager.getCheatData().indexOf(getGroup(groupPosition)), -1, enabled, true);
            OperateManager.getCheatSource().applyCheats(false);
        }
    }

    // 1: works, 2: doesn't work, anything else: unknown
    private void setStatusIcon(ImageView imageView, int status) {
        int resourceId;
        switch (status) {
            case CheatBaseBean.CHEAT_STATUS_OK:
                resourceId = DrawableRes.ic_cheat_status_ok;
                break;
            case CheatBaseBean.CHEAT_STATUS_NO:
                resourceId = DrawableRes.ic_cheat_status_no;
                break;
            default:
                resourceId = DrawableRes.ic_cheat_status_unknow;
        }
        imageView.setImageResource(resourceId);
    }

    /**
     * Returns null when no groups are set or the group has no child list; positions out of range
     * still throw from List.get.
     */
    @Override
    public CheatChildBean getChild(int groupPosition, int childPosition) {
        if (cheatGroups == null || cheatGroups.get(groupPosition).getChildren() == null) {
            return null;
        }
        return cheatGroups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_cheat_child, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.nameText = convertView.findViewById(IdRes.tv_name);
            childViewHolder.enableBox = convertView.findViewById(IdRes.cb_enable);
            childViewHolder.selectBox = convertView.findViewById(IdRes.cb_selected);
            childViewHolder.divider = convertView.findViewById(IdRes.line);
            childViewHolder.statusLayout = convertView.findViewById(IdRes.layout_status);
            childViewHolder.statusIcon = convertView.findViewById(IdRes.iv_status);
            childViewHolder.actionLayout = convertView.findViewById(IdRes.layout_status_action);
            childViewHolder.okText = convertView.findViewById(IdRes.tv_status_ok);
            childViewHolder.noText = convertView.findViewById(IdRes.tv_status_no);
            childViewHolder.shareIcon = convertView.findViewById(IdRes.iv_share);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Only children that getChildrenCount counted are bound, so group and bean are non-null
        // here.
        CheatGroupBean group = getGroup(groupPosition);
        CheatChildBean bean = getChild(groupPosition, childPosition);
        childViewHolder.nameText.setText(bean.getDesc());

        // Custom rows in delete (1) or share (2) mode get the selection box. Every other case
        // shows the enable box, which is clickable only in normal mode.
        if (!bean.isCustom() || (mode != 1 && mode != 2)) {
            childViewHolder.selectBox.setVisibility(View.GONE);
            childViewHolder.selectBox.setOnCheckedChangeListener(null);
            childViewHolder.enableBox.setEnabled(mode == 0);
            childViewHolder.enableBox.setVisibility(View.VISIBLE);
            // The group type picks the look: a rectangle when isCheckbox lets several children be
            // on, a circle for the single-choice groups that updateChildEnabled enforces.
            Drawable drawable = parent.getContext().getResources().getDrawable(group.isCheckbox() ? DrawableRes.bg_checkbox_rec : DrawableRes.bg_checkbox_circle);
            // Drawables passed to setCompoundDrawables must already have bounds, or they are not
            // drawn.
            drawable.setBounds(0, 0, checkboxSize, checkboxSize);
            childViewHolder.enableBox.setCompoundDrawables(drawable, null, null, null);
            // This runs while the listener from the row's previous binding is still attached. The
            // isPressed check keeps that old listener, and any other programmatic change, from
            // toggling a cheat.
            childViewHolder.enableBox.setChecked(bean.isEnable());
            childViewHolder.enableBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed()) {
                    updateChildEnabled(groupPosition, childPosition, isChecked);
                    notifyDataSetChanged();
                }
            });
        } else {
            childViewHolder.enableBox.setVisibility(View.GONE);
            childViewHolder.enableBox.setOnCheckedChangeListener(null);
            // The box shows the delete flag or the share flag depending on mode, so one view
            // serves both selection modes.
            childViewHolder.selectBox.setChecked(mode == 1 ? bean.isDeleteSelected() : bean.isShareSelected());
            childViewHolder.selectBox.setVisibility(View.VISIBLE);
            childViewHolder.selectBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed()) {
                    // Checking a child marks the group selected only once every child in it is
                    // selected. Any unselected child returns early, which also skips the refresh.
                    // Unchecking a child always clears the group flag.
                    if (mode == 1) {
                        bean.setDeleteSelected(isChecked);
                        if (isChecked) {
                            for (CheatChildBean childBean : group.getChildren()) {
                                if (!childBean.isDeleteSelected()) {
                                    return;
                                }
                            }
                            group.setDeleteSelected(true);
                        } else {
                            group.setDeleteSelected(false);
                        }
                    } else {
                        bean.setShareSelected(isChecked);
                        if (isChecked) {
                            for (CheatChildBean childBean : group.getChildren()) {
                                if (!childBean.isShareSelected()) {
                                    return;
                                }
                            }
                            group.setShareSelected(true);
                        } else {
                            group.setShareSelected(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

        // The share icon appears only on custom rows in normal mode and passes the child bean with
        // its group position.
        if (bean.isCustom() && mode == 0) {
            childViewHolder.shareIcon.setVisibility(View.VISIBLE);
            childViewHolder.shareIcon.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onShareClick(bean, groupPosition);
                }
            });
        } else {
            childViewHolder.shareIcon.setVisibility(View.GONE);
            childViewHolder.shareIcon.setOnClickListener(null);
        }

        if (bean.showStatus()) {
            childViewHolder.statusLayout.setVisibility(View.VISIBLE);
            // A stored status other than unknown is shown as a fixed, non-clickable icon. Only an
            // unknown one falls through to the bean's own state.
            int status = ArchiveDatabase.getInstance().getCheatStatus(bean.getCheatId());
            if (status == CheatBaseBean.CHEAT_STATUS_UNKNOWN) {
                // An enabled cheat with no stored status asks the user to rate it with the ok/no
                // buttons, which report to onStatusSelected.
                if (bean.isEnable()) {
                    childViewHolder.statusIcon.setOnClickListener(null);
                    childViewHolder.statusIcon.setVisibility(View.GONE);
                    childViewHolder.actionLayout.setVisibility(View.VISIBLE);
                    childViewHolder.noText.setOnClickListener(v -> {
                        if (actionListener != null) {
                            actionListener.onStatusSelected(bean, false);
                        }
                    });
                    childViewHolder.okText.setOnClickListener(v -> {
                        if (actionListener != null) {
                            actionListener.onStatusSelected(bean, true);
                        }
                    });
                } else {
                    // A cheat that is not enabled shows the bean's own status instead. A tap gives
                    // a tip toast for unknown or ok, and nothing for no.
                    setStatusIcon(childViewHolder.statusIcon, bean.getStatus());
                    childViewHolder.statusIcon.setVisibility(View.VISIBLE);
                    childViewHolder.statusIcon.setOnClickListener(v -> {
                        if (bean.getStatus() == CheatBaseBean.CHEAT_STATUS_UNKNOWN) {
                            ToastUtils.showToast(StringRes.cheat_unknown_status_tip);
                        } else if (bean.getStatus() == CheatBaseBean.CHEAT_STATUS_OK) {
                            ToastUtils.showToast(StringRes.cheat_ok_status_tip);
                        }
                    });
                    childViewHolder.actionLayout.setVisibility(View.GONE);
                    childViewHolder.noText.setOnClickListener(null);
                    childViewHolder.okText.setOnClickListener(null);
                }
            } else {
                setStatusIcon(childViewHolder.statusIcon, status);
                childViewHolder.statusIcon.setOnClickListener(null);
                childViewHolder.statusIcon.setVisibility(View.VISIBLE);
                childViewHolder.actionLayout.setVisibility(View.GONE);
                childViewHolder.noText.setOnClickListener(null);
                childViewHolder.okText.setOnClickListener(null);
            }
        } else {
            // Click listeners are cleared even though the layout is hidden, because a recycled row
            // may still carry ones from another cheat.
            childViewHolder.statusLayout.setVisibility(View.GONE);
            childViewHolder.noText.setOnClickListener(null);
            childViewHolder.okText.setOnClickListener(null);
        }
        // The last child's divider gets the smaller margin on both sides; inner children get the
        // larger one.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        int margin;
        if (isLastChild) {
            margin = marginSmall;
        } else {
            margin = marginLarge;
        }
        params.setMargins(margin, 0, margin, 0);
        childViewHolder.divider.setLayoutParams(params);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when no groups are set or the group has no child list.
        return cheatGroups != null && cheatGroups.get(groupPosition).getChildren() != null ? cheatGroups.get(groupPosition).getChildren().size() : 0;
    }

    @Override
    public CheatGroupBean getGroup(int groupPosition) {
        return cheatGroups == null ? null : cheatGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return cheatGroups == null ? 0 : cheatGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_cheat_group, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.nameText = convertView.findViewById(IdRes.tv_name);
            groupViewHolder.enableBox = convertView.findViewById(IdRes.cb_enable);
            groupViewHolder.selectBox = convertView.findViewById(IdRes.cb_selected);
            groupViewHolder.arrowIcon = convertView.findViewById(IdRes.iv_arrow);
            groupViewHolder.divider = convertView.findViewById(IdRes.line);
            groupViewHolder.statusLayout = convertView.findViewById(IdRes.layout_status);
            groupViewHolder.statusIcon = convertView.findViewById(IdRes.iv_status);
            groupViewHolder.actionLayout = convertView.findViewById(IdRes.layout_status_action);
            groupViewHolder.okText = convertView.findViewById(IdRes.tv_status_ok);
            groupViewHolder.noText = convertView.findViewById(IdRes.tv_status_no);
            groupViewHolder.shareIcon = convertView.findViewById(IdRes.iv_share);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // isExpanded is forced to false for a group without children, so such a group always draws
        // its divider.
        CheatGroupBean bean = getGroup(groupPosition);
        isExpanded = isExpanded && bean.haveChildren();
        groupViewHolder.nameText.setText(bean.getDesc());
        if (!bean.isCustom() || (mode != 1 && mode != 2)) {
            groupViewHolder.selectBox.setVisibility(View.GONE);
            groupViewHolder.selectBox.setOnCheckedChangeListener(null);
            // A group with children has no enable box of its own; its cheats are switched through
            // the child rows.
            if (bean.haveChildren()) {
                groupViewHolder.enableBox.setVisibility(View.GONE);
                groupViewHolder.enableBox.setOnCheckedChangeListener(null);
            } else {
                groupViewHolder.enableBox.setEnabled(mode == 0);
                groupViewHolder.enableBox.setVisibility(View.VISIBLE);
                groupViewHolder.enableBox.setChecked(bean.isEnable());
                // Updates the bean before telling the cheat source, then refreshes. isPressed
                // filters out setChecked calls made during binding.
                groupViewHolder.enableBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (buttonView.isPressed()) {
                        bean.setEnable(isChecked);
                        updateGroupEnabled(groupPosition, isChecked);
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            groupViewHolder.selectBox.setVisibility(View.VISIBLE);
            groupViewHolder.selectBox.setChecked(mode == 1 ? bean.isDeleteSelected() : bean.isShareSelected());
            groupViewHolder.enableBox.setVisibility(View.GONE);
            groupViewHolder.enableBox.setOnCheckedChangeListener(null);
            // Selecting a group copies the delete or share flag to every child. The refresh runs
            // only when there are children to redraw.
            groupViewHolder.selectBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed()) {
                    if (mode == 1) {
                        bean.setDeleteSelected(isChecked);
                    } else {
                        bean.setShareSelected(isChecked);
                    }
                    if (bean.haveChildren()) {
                        for (CheatChildBean child : bean.getChildren()) {
                            if (mode == 1) {
                                child.setDeleteSelected(isChecked);
                            } else {
                                child.setShareSelected(isChecked);
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }
        // Same rule as for child rows, except the listener receives the group bean.
        if (bean.isCustom() && mode == 0) {
            groupViewHolder.shareIcon.setVisibility(View.VISIBLE);
            groupViewHolder.shareIcon.setOnClickListener(v -> {
                if (actionListener != null) {
                    actionListener.onShareClick(bean, groupPosition);
                }
            });
        } else {
            groupViewHolder.shareIcon.setVisibility(View.GONE);
            groupViewHolder.shareIcon.setOnClickListener(null);
        }

        // The status area follows the same rules as for child rows, using the group's own cheat id
        // and enable state.
        if (bean.showStatus()) {
            groupViewHolder.statusLayout.setVisibility(View.VISIBLE);
            int status = ArchiveDatabase.getInstance().getCheatStatus(bean.getCheatId());
            if (status == CheatBaseBean.CHEAT_STATUS_UNKNOWN) {
                if (bean.isEnable()) {
                    groupViewHolder.statusIcon.setOnClickListener(null);
                    groupViewHolder.statusIcon.setVisibility(View.GONE);
                    groupViewHolder.actionLayout.setVisibility(View.VISIBLE);
                    groupViewHolder.noText.setOnClickListener(v -> {
                        if (actionListener != null) {
                            actionListener.onStatusSelected(bean, false);
                        }
                    });
                    groupViewHolder.okText.setOnClickListener(v -> {
                        if (actionListener != null) {
                            actionListener.onStatusSelected(bean, true);
                        }
                    });
                } else {
                    setStatusIcon(groupViewHolder.statusIcon, bean.getStatus());
                    groupViewHolder.statusIcon.setVisibility(View.VISIBLE);
                    groupViewHolder.statusIcon.setOnClickListener(v -> {
                        if (bean.getStatus() == CheatBaseBean.CHEAT_STATUS_UNKNOWN) {
                            ToastUtils.showToast(StringRes.cheat_unknown_status_tip);
                        } else if (bean.getStatus() == CheatBaseBean.CHEAT_STATUS_OK) {
                            ToastUtils.showToast(StringRes.cheat_ok_status_tip);
                        }
                    });
                    groupViewHolder.actionLayout.setVisibility(View.GONE);
                    groupViewHolder.noText.setOnClickListener(null);
                    groupViewHolder.okText.setOnClickListener(null);
                }
            } else {
                setStatusIcon(groupViewHolder.statusIcon, status);
                groupViewHolder.statusIcon.setOnClickListener(null);
                groupViewHolder.statusIcon.setVisibility(View.VISIBLE);
                groupViewHolder.actionLayout.setVisibility(View.GONE);
                groupViewHolder.noText.setOnClickListener(null);
                groupViewHolder.okText.setOnClickListener(null);
            }
        } else {
            groupViewHolder.statusLayout.setVisibility(View.GONE);
            groupViewHolder.noText.setOnClickListener(null);
            groupViewHolder.okText.setOnClickListener(null);
        }

        // The arrow's rotation is 0 when expanded and 180 when collapsed; childless groups show no
        // arrow.
        if (bean.haveChildren()) {
            groupViewHolder.arrowIcon.setVisibility(View.VISIBLE);
            groupViewHolder.arrowIcon.setRotation(isExpanded ? 0 : 180);
        } else {
            groupViewHolder.arrowIcon.setVisibility(View.GONE);
        }
        // The divider is hidden under an expanded group, so no line separates the group from its
        // first child.
        groupViewHolder.divider.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Keeps the caller's list itself; until this is called, getGroupCount reports 0.
     */
    public void setGroups(List<CheatGroupBean> cheatGroups) {
        this.cheatGroups = cheatGroups;
        notifyDataSetChanged();
    }

    /**
     * Changing mode rebinds every visible row so boxes and share icons switch over together.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Caches a group row's views on its tag so recycled rows skip findViewById.
     */
    static class GroupViewHolder {
        ImageView arrowIcon;
        CheckBox selectBox;
        CheckBox enableBox;
        TextView nameText;
        View divider;
        LinearLayout statusLayout;
        ImageView statusIcon;
        LinearLayout actionLayout;
        TextView okText;
        TextView noText;
        ImageView shareIcon;
    }

    static class ChildViewHolder {
        CheckBox selectBox;
        CheckBox enableBox;
        TextView nameText;
        View divider;
        LinearLayout statusLayout;
        ImageView statusIcon;
        LinearLayout actionLayout;
        TextView okText;
        TextView noText;
        ImageView shareIcon;
    }

    /**
     * Taps are passed out as they are; isOk is true for the ok button and false for the no button.
     */
    public interface OnItemActionListener {

        void onStatusSelected(CheatBaseBean bean, boolean isOk);

        void onShareClick(CheatBaseBean item, int groupPosition);
    }
}
