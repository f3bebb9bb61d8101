/*
 * Common data for cheat entries: description, id, code, stored status and a custom flag, plus
 * enable and delete/share selection flags that are left out of JSON. Subclasses decide through
 * showStatus whether a status is shown. The effective status combines the entry's own flag, a
 * lookup in the ArchiveDatabase singleton and the stored status. Delete and share selection exist
 * only for custom entries.
 */
package com.norvinor.library.bean;

import com.norvinor.library.database.ArchiveDatabase;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * @Description  作弊码基类
 */
public abstract class CheatBaseBean {
    /**
     * 未知
     */
    public static final int CHEAT_STATUS_UNKNOWN = 0;
    /**
     * 有效
     */
    public static final int CHEAT_STATUS_OK = 1;
    /**
     * 无效
     */
    public static final int CHEAT_STATUS_NO = 2;

    /**
     * 描述
     */
    protected String desc;
    /**
     * 秘籍ID
     */
    protected long cheatId;
    /**
     * 秘籍码
     */
    protected String cheatCode;
    /**
     * 状态 {@link  CheatBaseBean#CHEAT_STATUS_UNKNOWN}
     * {@link  CheatBaseBean#CHEAT_STATUS_OK}
     * {@link  CheatBaseBean#CHEAT_STATUS_NO}
     */
    protected int status;
    /**
     * 是否是自定义Cheat
     */
    protected boolean isCustom;
    /**
     * 开启
     */
    @JSONField(serialize = false)
    protected boolean enable;
    /**
     * 选中 - 删除
     */
    @JSONField(serialize = false)
    protected boolean deleteSelected;
    /**
     * 选中 - 分享
     */
    @JSONField(serialize = false)
    protected boolean shareSelected;

    public String getCheatCode() {
        return cheatCode;
    }

    public void setCheatCode(String cheatCode) {
        this.cheatCode = cheatCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getCheatId() {
        return cheatId;
    }

    public void setCheatId(long cheatId) {
        this.cheatId = cheatId;
    }

    /**
     * 过滤后的状态：自定义的总是有效，否则优先使用数据库中已知的状态，未知时使用自身状态
     */
    @JSONField(serialize = false)
    public int getFilterStatus() {
        // Custom entries skip the database and always report OK.
        if (isCustom) {
            return CHEAT_STATUS_OK;
        }
        // The database is queried on every call and wins whenever it knows an answer. E.g. the
        // database returns 1 while status is 2, so the result is 1. If the database returns 0
        // (unknown) and status is 2, the result is 2.
        int newStatus = ArchiveDatabase.getInstance().getCheatStatus(cheatId);
        if (newStatus == CHEAT_STATUS_UNKNOWN) {
            newStatus = status;
        }
        return newStatus;
    }

    /**
     * 是否显示状态
     */
    @JSONField(serialize = false)
    public abstract boolean showStatus();

    /**
     * 状态 {@link  CheatBaseBean#CHEAT_STATUS_UNKNOWN}
     * {@link  CheatBaseBean#CHEAT_STATUS_OK}
     * {@link  CheatBaseBean#CHEAT_STATUS_NO}
     */
    public int getStatus() {
        return status;
    }

    /**
     * 状态 {@link  CheatBaseBean#CHEAT_STATUS_UNKNOWN}
     * {@link  CheatBaseBean#CHEAT_STATUS_OK}
     * {@link  CheatBaseBean#CHEAT_STATUS_NO}
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 是否是自定义Cheat
     */
    public boolean isCustom() {
        return isCustom;
    }

    /**
     * 是否是自定义Cheat
     */
    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    /**
     * 开启
     */
    public boolean isEnable() {
        return enable;
    }

    /**
     * 开启
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * 选中 - 删除
     */
    public boolean isDeleteSelected() {
        // Reads false for non-custom entries even if the flag was set while the entry was custom.
        return isCustom && deleteSelected;
    }

    /**
     * 选中 - 删除
     */
    public void setDeleteSelected(boolean deleteSelected) {
        // Ignored on non-custom entries, so the stored flag stays as it was; the share setter
        // below follows the same rule.
        if (isCustom) {
            this.deleteSelected = deleteSelected;
        }
    }

    /**
     * 选中 - 分享
     */
    public boolean isShareSelected() {
        return isCustom && shareSelected;
    }

    /**
     * 选中 - 分享
     */
    public void setShareSelected(boolean shareSelected) {
        if (isCustom) {
            this.shareSelected = shareSelected;
        }
    }


}
