/*
 * Cheat entry that either groups child cheats, picked one at a time or several at once, or carries
 * its own code as a single cheat. Constructors set the custom flag: true for user-made groups,
 * false for those that carry a cheatId. change2SingleCheat collapses a group into one plain cheat,
 * after which it has no children.
 */
package com.norvinor.library.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * @Description  作弊码父节点（也可以是子节点）
 */
public class CheatGroupBean extends CheatBaseBean implements Serializable {
    /**
     * 是否是多选（复选），否则是单选
     */
    private boolean isCheckbox;
    private List<? extends CheatChildBean> children;

    public CheatGroupBean() {
    }

    public CheatGroupBean(String desc, List<? extends CheatChildBean> children, boolean isCheckbox) {
        this.desc = desc;
        this.isCustom = true;
        this.children = children;
        this.isCheckbox = isCheckbox;
    }

    public CheatGroupBean(String desc, String cheatCode) {
        this.desc = desc;
        this.cheatCode = cheatCode;
        this.isCustom = true;
    }

    public CheatGroupBean(String desc, long cheatId, List<? extends CheatChildBean> children, boolean isCheckbox) {
        this.desc = desc;
        this.isCustom = false;
        this.cheatId = cheatId;
        this.children = children;
        this.isCheckbox = isCheckbox;
    }

    public CheatGroupBean(String desc, String cheatCode, long cheatId, int status) {
        this.desc = desc;
        this.isCustom = false;
        this.cheatCode = cheatCode;
        this.cheatId = cheatId;
        this.status = status;
    }

    @Override
    @JSONField(serialize = false)
    public boolean showStatus() {
        // Only an id-bearing leaf shows a status; any group with children hides it, even with an
        // id.
        return getCheatId() != 0 && !haveChildren();
    }

    @JSONField(serialize = false)
    public boolean haveChildren() {
        // A null list and an empty list both count as having no children.
        return children != null && !children.isEmpty();
    }

    /**
     * 是否是多选（复选），否则是单选
     */
    public boolean isCheckbox() {
        return isCheckbox;
    }

    /**
     * 是否是多选（复选），否则是单选
     */
    public void setCheckbox(boolean checkbox) {
        isCheckbox = checkbox;
    }

    @SuppressWarnings("unchecked")
    public List<CheatChildBean> getChildren() {
        // The unchecked cast only retypes the stored list; it does not copy it, so changes through
        // the result affect this group.
        return (List<CheatChildBean>) children;
    }

    public void setChildren(List<? extends CheatChildBean> children) {
        this.children = children;
    }

    @JSONField(serialize = false)
    public void change2SingleCheat(String childDesc, String newCode, boolean isEnable) {
        // Desc "A" with childDesc "B" becomes "A:B". A null or empty desc gives just "B".
        desc = (TextUtils.isEmpty(desc) ? "" : desc + ":") + childDesc;
        // cheatId, status and isCustom are left unchanged, so after the collapse showStatus
        // depends only on the id.
        cheatCode = newCode;
        enable = isEnable;
        // With children cleared, haveChildren turns false and the group now acts as a leaf cheat.
        children = null;
        isCheckbox = false;
    }

}
