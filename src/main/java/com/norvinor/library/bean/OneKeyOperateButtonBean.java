/*
 * One-key button model for the four fixed buttons c1 to c4, each holding a list of operations and
 * a repeat interval. The create factory maps a type code to an id and a pair of drawables. It
 * builds a 55 dp, non-base button with middle interval and advanced mode off. notifyBgResId
 * reapplies the drawables for the stored type. Unknown type codes fall back to c1's id and images.
 */
package com.norvinor.library.bean;

import com.norvinor.DrawableRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * @Description 一键操作按钮实体类
 * c1/c2/c3/c4
 */
public class OneKeyOperateButtonBean extends ClickOperateButtonBean {

    /**
     * 短间隔
     */
    public static final int INTERVAL_SHORT = 1;
    /**
     * 中等间隔（默认）
     */
    public static final int INTERVAL_MIDDLE = 2;
    /**
     * 长间隔
     */
    public static final int INTERVAL_LONG = 3;
    /**
     * 间隔
     */
    private int interval = INTERVAL_MIDDLE;
    /**
     * 存在的操作
     */
    private List<OneKeyOperate> operates;


    public static final String ID_C1 = "c1";
    public static final String ID_C2 = "c2";
    public static final String ID_C3 = "c3";
    public static final String ID_C4 = "c4";

    /**
     * Type codes 2001-2004, which are separate from the combo codes 1001-1004.
     */
    public static final int C1 = 2001;
    public static final int C2 = 2002;
    public static final int C3 = 2003;
    public static final int C4 = 2004;
    @Retention(RetentionPolicy.SOURCE)
    public @interface OneKeyType {
    }

    /**
     * 按钮类型
     */
    @OneKeyType
    private int oneKeyType;
    /**
     * 是否是高级模式
     */
    private boolean advancedMode;

    public OneKeyOperateButtonBean() {

    }


    /**
     * @param oneKeyType           按钮类型
     * @param x                预设坐标x
     * @param y                预设坐标y
     */
    private OneKeyOperateButtonBean(@OneKeyType int oneKeyType, String id, int x, int y, int normalBgResId, int pressBgResId,
                                    List<OneKeyOperate> operates) {
        super(id, x, y, normalBgResId, pressBgResId);
        // Fixed 55 dp square, whatever size the superclass constructor set.
        setDefaultWidthDp(55);
        setDefaultHeightDp(55);
        setBaseButton(false);
        this.operates = operates;
        this.oneKeyType = oneKeyType;
        this.advancedMode = false;
        this.interval = INTERVAL_MIDDLE;
    }

    /**
     * 创建按钮实体类
     *
     * @param oneKeyType    {@link OneKeyOperateButtonBean#oneKeyType}
     * @param x             预设坐标x
     * @param y             预设坐标y
     * @param operates      存在的操作
     */
    public static OneKeyOperateButtonBean create(int oneKeyType, int x, int y, List<OneKeyOperate> operates) {
        String id;
        int normalBgResId;
        int pressBgResId;
        // bgResId never returns null, because its default branch covers every other code.
        int[] bgRes = bgResId(oneKeyType);

        normalBgResId = bgRes[0];
        pressBgResId = bgRes[1];

        switch (oneKeyType) {
            case C2:
                id = ID_C2;
                break;
            case C3:
                id = ID_C3;
                break;
            case C4:
                id = ID_C4;
                break;
            case C1:
            // An unknown code such as 2005 gets id "c1" and c1 images, yet oneKeyType stays 2005.
            default:
                id = ID_C1;
                break;
        }

        return new OneKeyOperateButtonBean(oneKeyType, id, x, y, normalBgResId, pressBgResId, operates);
    }

    private static int[] bgResId(int oneKeyType) {
        switch (oneKeyType) {
            case C2:
                return new int[]{DrawableRes.button_c2, DrawableRes.button_c2_press};

            case C3:
                return new int[]{DrawableRes.button_c3, DrawableRes.button_c3_press};

            case C4:
                return new int[]{DrawableRes.button_c4, DrawableRes.button_c4_press};

            case C1:
            default:
                return new int[]{DrawableRes.button_c1, DrawableRes.button_c1_press};
        }
    }

    /**
     * Resets only the two images from oneKeyType, e.g. after setOneKeyType(C3) it applies the c3
     * images; the id is not changed.
     */
    public static void notifyBgResId(OneKeyOperateButtonBean button) {
        int normalBgResId;
        int pressBgResId;
        int[] bgRes = OneKeyOperateButtonBean.bgResId(button.oneKeyType);
        normalBgResId = bgRes[0];
        pressBgResId = bgRes[1];

        button.setNormalBgResId(normalBgResId);
        button.setPressBgResId(pressBgResId);
    }




    public void setOneKeyType(@OneKeyType int oneKeyType) {
        this.oneKeyType = oneKeyType;
    }


    @OneKeyType
    public int getOneKeyType() {
        return oneKeyType;
    }

    public void setOperates(List<OneKeyOperate> operates) {
        this.operates = operates;
    }

    /**
     * 获取时间间隔
     */
    public int getInterval() {
        return interval;
    }

    /**
     * 设置时间间隔
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public List<OneKeyOperate> getOperates() {
        return operates;
    }

    /**
     * 是否处于可用状态(其实就是判断按钮数据子项是否为空)
     */
    public boolean isActive() {
        // operates must be set first; the no-argument constructor leaves it null, which makes this
        // call throw.
        return operates.size() > 0;
    }

    public boolean isAdvancedMode() {
        return advancedMode;
    }

    /**
     * 设置是否使用高级模式
     */
    public void setAdvancedMode(boolean advancedMode) {
        this.advancedMode = advancedMode;
    }
}
