package com.norvinor.library.bean;

/**
 * @Description 通用连发按钮
 */
public class BurstOperateButtonBean extends ClickOperateButtonBean {
    /**
     * 默认大小
     */
    public static final int DEFAULT_SIZE_DP= 55;

    /**
     * 是否为连发
     */
    private boolean burst;
    public BurstOperateButtonBean() {
    }

    /**
     * @param id               唯一标识
     * @param x                预设坐标x
     * @param y                预设坐标y
     * @param normalBgResId    按钮默认/未按下时的背景Id
     * @param pressBgResId     按钮按下时的背景id
     * @param burst            是否为连发
     */
    public BurstOperateButtonBean(String id, int x, int y, int normalBgResId, int pressBgResId, boolean burst) {
        // Always a base button with a 55dp square image, overriding whatever the parent
        // constructor set.
        super(id, x, y, normalBgResId, pressBgResId);
        setBaseButton(true);
        this.burst = burst;
        setDefaultWidthDp(DEFAULT_SIZE_DP);
        setDefaultHeightDp(DEFAULT_SIZE_DP);
    }

    public void setBurst(boolean burst) {
        this.burst = burst;
    }

    /**
     * 是否为连发
     */
    public boolean isBurst() {
        return burst;
    }

    /**
     * 转换成同步处理按钮
     */
    public CheckOperateButtonBean toCheckBean() {
        // Only id, position, images and burst carry over. Ratios, alpha and visibility return to
        // their defaults, and checked starts false.
        return new CheckOperateButtonBean(getId(), getX(), getY(), getNormalBgResId(),
                getPressBgResId(), isBurst(), false);
    }

}
