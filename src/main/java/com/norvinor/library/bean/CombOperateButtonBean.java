package com.norvinor.library.bean;

import com.norvinor.DrawableRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedHashSet;

/**
 * @Description 组合按钮实体类（由多个连发按钮组合而成）
 */
public class CombOperateButtonBean extends BurstOperateButtonBean {
    /**
     * 包含的按钮
     */
    private LinkedHashSet<BurstOperateButtonBean> burstOperateButtonBeans;

    public static final String ID_F1 = "f1";
    public static final String ID_F2 = "f2";
    public static final String ID_F3 = "f3";
    public static final String ID_F4 = "f4";

    /**
     * Codes 1001-1004 are separate from the one-key codes 2001-2004. CUSTOM marks user-built
     * combos, which have no fixed id or images.
     */
    public static final int F1 = 1001;
    public static final int F2 = 1002;
    public static final int F3 = 1003;
    public static final int F4 = 1004;
    public static final int CUSTOM = 9999;
    @Retention(RetentionPolicy.SOURCE)
    public @interface CombinedType {
    }
    /**
     * 组合类型
     */
    private int combType;

    public CombOperateButtonBean() {
    }

    /**
     * 创建自定义组合按钮
     * @param id                      唯一标识
     * @param x                       预设坐标x
     * @param y                       预设坐标y
     * @param normalBgResId           按钮默认/未按下时的背景Id
     * @param pressBgResId            按钮按下时的背景id
     * @param burst                   是否为连发
     * @param burstOperateButtonBeans 包含的按钮
     */
    public CombOperateButtonBean(String id, int x, int y, int normalBgResId, int pressBgResId,
                                 boolean burst,
                                 LinkedHashSet<BurstOperateButtonBean> burstOperateButtonBeans) {
        // A user-built combo is never a base button and has type CUSTOM. The caller supplies its
        // id and images.
        super(id, x, y, normalBgResId, pressBgResId, burst);
        // The set keeps insertion order. Because beans compare by id, a child whose id is already
        // present is not added twice.
        this.burstOperateButtonBeans = burstOperateButtonBeans;
        setBaseButton(false);
        this.combType = CUSTOM;
    }

    private CombOperateButtonBean(@CombinedType int combType, String id, int x, int y, int normalBgResId, int pressBgResId,
                                  LinkedHashSet<BurstOperateButtonBean> burstOperateButtonBeans) {
        // Preset combos always start with burst off.
        super(id, x, y, normalBgResId, pressBgResId, false);
        setBaseButton(false);
        this.burstOperateButtonBeans = burstOperateButtonBeans;
        this.combType = combType;
    }

    /**
     * 创建组合按钮
     *
     * @param combType                {@link CombOperateButtonBean#combType}
     * @param x                       预设坐标x
     * @param y                       预设坐标y
     * @param burstOperateButtonBeans 包含的按钮
     */
    public static CombOperateButtonBean create(int combType, int x, int y, LinkedHashSet<BurstOperateButtonBean> burstOperateButtonBeans) {
        String id;
        int normalBgResId;
        int pressBgResId;
        // Only F1-F4 produce a bean. CUSTOM and any other code return null.
        switch (combType) {
            case F1:
                id = ID_F1;
                break;
            case F2:
                id = ID_F2;
                break;
            case F3:
                id = ID_F3;
                break;
            case F4:
                id = ID_F4;
                break;
            default:
                return null;
        }
        // Cannot be null here, because unknown types have already returned above.
        int[] bgRes = bgResId(combType);


        normalBgResId = bgRes[0];
        pressBgResId = bgRes[1];


        return new CombOperateButtonBean(combType, id, x, y, normalBgResId, pressBgResId, burstOperateButtonBeans);
    }

    private static int[] bgResId(int combType){
        switch (combType) {
            case F1:
                return new int[]{DrawableRes.button_f1, DrawableRes.button_f1_press};

            case F2:
                return new int[]{DrawableRes.button_f2, DrawableRes.button_f2_press};

            case F3:
                return new int[]{DrawableRes.button_f3, DrawableRes.button_f3_press};

            case F4:
                return new int[]{DrawableRes.button_f4, DrawableRes.button_f4_press};
            default:
                return null;
        }
    }

    public static void notifyBgResId(CombOperateButtonBean comb) {
        int normalBgResId;
        int pressBgResId;
        int[] bgRes = CombOperateButtonBean.bgResId(comb.combType);
        // CUSTOM and unknown types have no preset images, so the current ones are kept.
        if (bgRes == null) {
            return;
        }
        normalBgResId = bgRes[0];
        pressBgResId = bgRes[1];

        comb.setNormalBgResId(normalBgResId);
        comb.setPressBgResId(pressBgResId);
    }


    /**
     * 设置子项
     */
    public void setBurstOperateButtonBeans(LinkedHashSet<BurstOperateButtonBean> burstOperateButtonBeans) {
        this.burstOperateButtonBeans = burstOperateButtonBeans;
    }

    /**
     * 获取子项
     */
    public LinkedHashSet<BurstOperateButtonBean> getBurstOperateButtonBeans() {
        return burstOperateButtonBeans;
    }

    public void setCombType(int combType) {
        this.combType = combType;
    }

    public int getCombType() {
        return combType;
    }

    /**
     * 是否处于可用状态(其实就是判断按钮数据子项是否为空)
     */
    public boolean isActive() {
        // A missing or empty set means inactive.
        return burstOperateButtonBeans != null && burstOperateButtonBeans.size() > 0;
    }
}
