/*
 * Layout model for one on-screen control: the top-left position, a base size in dp, and size,
 * touch-area and alpha ratios. The pixel getters multiply the dp size by these ratios and convert
 * the result with DisplayUtils.dpToPx. The drawn bitmap uses only sizeRatio, while the touch area
 * also multiplies by effectiveRangeRatio. Beans are Serializable and written with fastjson; the
 * selection flag and the 0-255 alpha are left out of JSON. Two beans are equal when their ids
 * match.
 */
package com.norvinor.library.bean;

import com.norvinor.library.ui.DisplayUtils;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * @Description  动态编辑实体类的基类，所有动态编辑使用的实体类都应该继承自它
 */
public abstract class BaseOperateButtonBean implements Serializable {
    /**
     * 默认大小比例
     */
    public static final float DEFAULT_SIZE_RATIO   = 1F;
    /**
     * 默认可操作区域比例
     */
    public static final float DEFAULT_EFFECTIVE_RANGE_RATIO   = 1F;
    /**
     * 默认透明度
     */
    public static final float DEFAULT_ALPHA   = 1F;

    /**
     * 最小大小比例
     */
    public static final float MIN_SIZE_RATIO   = 0.5F;
    /**
     * 最小可操作区域比例
     */
    public static final float MIN_EFFECTIVE_RANGE_RATIO   = 1F;
    /**
     * 最小透明度
     */
    public static final float MIN_ALPHA   = 0.2F;

    /**
     * 最大大小比例
     */
    public static final float MAX_SIZE_RATIO   = 1.5F;
    /**
     * 最大可操作区域比例
     */
    public static final float MAX_EFFECTIVE_RANGE_RATIO   = 1.5F;
    /**
     * 最大透明度
     */
    public static final float MAX_ALPHA   = 1F;


    /**
     * 唯一标识
     */
    private String id;
    /**
     * 坐标x,所有按钮的锚点都在左上角
     */
    private int x;
    /**
     * 坐标y,所有按钮的锚点都在左上角
     */
    private int y;
    /**
     * 按钮默认位图/未按下的位图宽度，单位dp，其实就是背景图片的宽度
     */
    private int defaultWidthDp;
    /**
     * 按钮默认位图/未按下的位图高度，单位dp，其实就是背景图片的高度
     */
    private int defaultHeightDp;
    /**
     * 位图大小比例，(0,+∞)
     */
    private float sizeRatio = DEFAULT_SIZE_RATIO;
    /**
     * 可操作的区域大小比例，(0,+∞)
     */
    private float effectiveRangeRatio = DEFAULT_EFFECTIVE_RANGE_RATIO;
    /**
     * 透明度，(0,1]
     */
    private float alpha = DEFAULT_ALPHA;
    /**
     * 是否是基础按钮。
     * true表示基础按钮，自定义按钮必须false。
     */
    private boolean isBaseButton;
    /**
     * 是否显示
     */
    private boolean show = true;
    /**
     * 选中
     */
    @JSONField(serialize = false)
    private boolean selected = false;

    /**
     * @param id                  唯一标识
     * @param x                   预设坐标x
     * @param y                   预设坐标y
     * @param defaultWidthDp      位图宽度
     * @param defaultHeightDp     位图高度
     * @param isBaseButton        是否是基础按钮
     */
    public BaseOperateButtonBean(String id, int x, int y, int defaultWidthDp, int defaultHeightDp,
                                 boolean isBaseButton) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.defaultWidthDp = defaultWidthDp;
        this.defaultHeightDp = defaultHeightDp;
        this.isBaseButton = isBaseButton;
    }

    /**
     * Leaves id null and both sizes 0; the ratios and alpha keep their field defaults of 1 and
     * show stays true.
     */
    public BaseOperateButtonBean() {
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Stored as given; the MIN_ and MAX_ constants above are not applied by this setter or by the
     * other ratio and alpha setters.
     */
    public void setSizeRatio(float sizeRatio) {
        this.sizeRatio = sizeRatio;
    }

    public void setEffectiveRangeRatio(float effectiveRangeRatio) {
        this.effectiveRangeRatio = effectiveRangeRatio;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setBaseButton(boolean baseButton) {
        isBaseButton = baseButton;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setDefaultWidthDp(int defaultWidthDp) {
        this.defaultWidthDp = defaultWidthDp;
    }

    public void setDefaultHeightDp(int defaultHeightDp) {
        this.defaultHeightDp = defaultHeightDp;
    }

    /**
     * 获取绘制按钮位图的宽度，单位px
     */
    public int getBtnBitmapWidthPX() {
        // Drawn image size, e.g. defaultWidthDp 55 with sizeRatio 1.2 passes 66 dp to dpToPx.
        return DisplayUtils.dpToPx(defaultWidthDp * sizeRatio);
    }


    /**
     * 获取绘制按钮位图的高度，单位px
     */
    public int getBtnBitmapHeightPX() {
        return DisplayUtils.dpToPx(defaultHeightDp * sizeRatio);
    }

    /**
     * 获取按钮的实际宽度/最大可操作区域宽度，单位px
     */
    public int getWidthPx() {
        // Touch area adds effectiveRangeRatio on top of the drawn size, e.g. 55 dp × 1.2 × 1.5 =
        // 99 dp, so it is larger than the bitmap whenever that ratio is above 1.
        return DisplayUtils.dpToPx(defaultWidthDp * sizeRatio * effectiveRangeRatio);
    }

    /**
     * 获取按钮的实际高度/最大可操作区域高度，单位px
     */
    public int getHeightPx() {
        return DisplayUtils.dpToPx(defaultHeightDp * sizeRatio * effectiveRangeRatio);
    }

    /**
     * 根据变化比例获取变化后的宽高
     * @param isSize 是否改变大小
     * @param addRatio 改变比例（可为负数）
     * @return 像素
     */
    public int getChangedWidthPx(boolean isSize, float addRatio) {
        // Previews a change without storing it: only the chosen ratio gets addRatio and the other
        // ratio is kept. E.g. width 55, sizeRatio 1.2, effectiveRangeRatio 1.0, isSize false and
        // addRatio 0.1 give 55 × 1.1 × 1.2 = 72.6 dp before conversion.
        float changedRatio =  isSize ? sizeRatio + addRatio : effectiveRangeRatio + addRatio;
        float otherRatio =  isSize ? effectiveRangeRatio : sizeRatio;
        return DisplayUtils.dpToPx(defaultWidthDp *  changedRatio * otherRatio);
    }

    /**
     * 根据变化比例获取变化后的宽高
     * @param isSize 是否改变大小
     * @param addRatio 改变比例（可为负数）
     * @return 像素
     */
    public int getChangedHeightPx(boolean isSize, float addRatio) {
        float changedRatio =  isSize ? sizeRatio + addRatio : effectiveRangeRatio + addRatio;
        float otherRatio =  isSize ? effectiveRangeRatio : sizeRatio;
        return DisplayUtils.dpToPx(defaultHeightDp * changedRatio * otherRatio);
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 唯一标识
     */
    public String getId() {
        return id;
    }

    /**
     * 坐标x,所有按钮的锚点都在左上角
     */
    public int getX() {
        return x;
    }

    /**
     * 坐标y,所有按钮的锚点都在左上角
     */
    public int getY() {
        return y;
    }

    /**
     * 按钮默认位图/未按下的位图宽度，单位dp，其实就是背景图片的宽度
     */
    public int getDefaultWidthDp() {
        return defaultWidthDp;
    }

    /**
     * 按钮默认位图/未按下的位图高度，单位dp，其实就是背景图片的高度
     */
    public int getDefaultHeightDp() {
        return defaultHeightDp;
    }

    /**
     * 位图大小比例，(0,+∞)
     */
    public float getSizeRatio() {
        return sizeRatio;
    }

    /**
     * 可操作的区域大小比例，(0,+∞)
     */
    public float getEffectiveRangeRatio() {
        return effectiveRangeRatio;
    }

    /**
     * 透明度，(0,1]
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * 透明度，[0,255]
     */
    @JSONField(serialize = false)
    public int getAlpha255() {
        // The cast truncates, e.g. alpha 0.5 gives 127.5, which becomes 127.
        return (int) (alpha * 255);
    }

    /**
     * 是否是基础按钮。
     * true表示基础按钮，自定义按钮必须false。
     */
    public boolean isBaseButton() {
        return isBaseButton;
    }

    /**
     * 是否显示
     */
    public boolean isShow() {
        return show;
    }

    /**
     * 被选中
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * 重写，根据id判断是否是同一个对象
     */
    @Override
    public int hashCode() {
        // id must be set before the bean is hashed, since a null id throws NullPointerException
        // here and also in equals.
        return id.hashCode();
    }

    /**
     * 重写，根据id判断是否是同一个对象
     */
    @Override
    public boolean equals(Object obj) {
        // Any bean type with the same id matches, so a burst bean and a check bean built from it
        // are equal. A bare String equal to the id also matches.
        if (obj instanceof BaseOperateButtonBean) {
            return id.equals(((BaseOperateButtonBean) obj).id);
        } else if (obj instanceof String) {
            return id.equals(obj);
        } else {
            return false;
        }
    }
}
