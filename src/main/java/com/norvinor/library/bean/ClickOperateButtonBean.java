package com.norvinor.library.bean;

/**
 * @Description 通用点击按钮（SELECT、START、键盘等），连发、组合、一键按钮的基类
 */
public class ClickOperateButtonBean extends BaseOperateButtonBean {
    /**
     * 按钮默认/未按下时的背景Id
     */
    private int normalBgResId;
    /**
     * 按钮按下时的背景id
     */
    private int pressBgResId;

    public ClickOperateButtonBean() {
    }

    /**
     * A 60x30dp image and not a base button. Subclasses and callers change the size or the flag
     * afterwards where they need to.
     *
     * @param id               唯一标识
     * @param x                预设坐标x
     * @param y                预设坐标y
     * @param normalBgResId    按钮默认/未按下时的背景Id
     * @param pressBgResId     按钮按下时的背景id
     */
    public ClickOperateButtonBean(String id, int x, int y, int normalBgResId, int pressBgResId) {
        super(id, x, y, 60, 30, false);
        this.normalBgResId = normalBgResId;
        this.pressBgResId = pressBgResId;
    }

    public int getNormalBgResId() {
        return normalBgResId;
    }

    public void setNormalBgResId(int normalBgResId) {
        this.normalBgResId = normalBgResId;
    }

    public int getPressBgResId() {
        return pressBgResId;
    }

    public void setPressBgResId(int pressBgResId) {
        this.pressBgResId = pressBgResId;
    }
}
