package com.norvinor.library.bean;

/**
 * @Description 同步处理按钮
 */
public class CheckOperateButtonBean extends BurstOperateButtonBean {
    /**
     * 是否是选中状态
     */
    private boolean checked = false;
    public CheckOperateButtonBean() {
    }

    /**
     * @param id               唯一标识
     * @param x                预设坐标x
     * @param y                预设坐标y
     * @param normalBgResId    按钮默认/未按下时的背景Id
     * @param pressBgResId     按钮按下时的背景id
     * @param burst            是否为连发
     * @param checked          是否是选中状态
     */
    public CheckOperateButtonBean(String id, int x, int y, int normalBgResId,
                                  int pressBgResId, boolean burst, boolean checked) {
        // The base-button flag and the 55dp size come from the parent constructor.
        super(id, x, y, normalBgResId, pressBgResId, burst);
        this.checked = checked;
    }

    /**
     * 是否是选中状态
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * 是否是选中状态
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * 转换成通用连发按钮
     */
    public BurstOperateButtonBean toBurstBean() {
        // The checked state is dropped. As in the reverse conversion, ratios, alpha and visibility
        // return to their defaults.
        return new BurstOperateButtonBean(getId(), getX(), getY(),
                getNormalBgResId(), getPressBgResId(), isBurst());
    }
}
