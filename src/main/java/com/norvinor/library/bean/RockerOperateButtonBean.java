/*
 * Describes one on-screen rocker as a button bean: its type, CLASSIC or CROSS, and the share of
 * its size taken by the inner circle. Every constructor except the last sets that share to 0.5.
 * The name is "rocker" when none is given, and the size is 140 by 140 unless a width and height
 * are passed.
 */
package com.norvinor.library.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @Description: 摇杆操作参数类
 */
public class RockerOperateButtonBean extends BaseOperateButtonBean {

    public static final int NULL = -1;

    /**
     * 经典摇杆
     */
    public static final int CLASSIC = 0;

    /**
     * 十字摇杆
     */
    public static final int CROSS = 1;

    private int rockerType;

    /**
     * 内部圆：大圆（摇杆本体）的尺寸占比
     */
    private float mInnerRockerSizeRatio;

    /**
     * 最小尺寸占比
     */
    public static final float MIN_INNER_ROCKER_SIZE_RATIO = 0f;
    /**
     * 最大尺寸占比
     */
    public static final float MAX_INNER_ROCKER_SIZE_RATIO = 1.0f;
    /**
     * 默认尺寸占比
     */
    public static final float DEFAULT_INNER_ROCKER_SIZE_RATIO = 0.5f;

    //默认尺寸140dp
    public static final int DEFAULT_SIZE_DP = 140;

    /**
     * rockerType keeps Java's default of 0, which equals CLASSIC.
     */
    public RockerOperateButtonBean() {
        super();
        mInnerRockerSizeRatio = DEFAULT_INNER_ROCKER_SIZE_RATIO;
    }

    public RockerOperateButtonBean(int x, int y, @RockerType int rockerType) {
        super("rocker", x, y, DEFAULT_SIZE_DP, DEFAULT_SIZE_DP, false);
        this.rockerType = rockerType;
        mInnerRockerSizeRatio = DEFAULT_INNER_ROCKER_SIZE_RATIO;
    }

    public RockerOperateButtonBean(String name, int x, int y, @RockerType int rockerType) {
        super(name, x, y, DEFAULT_SIZE_DP, DEFAULT_SIZE_DP, false);
        this.rockerType = rockerType;
        mInnerRockerSizeRatio = DEFAULT_INNER_ROCKER_SIZE_RATIO;
    }

    public RockerOperateButtonBean(String name, int x, int y, int width, int height, @RockerType int rockerType) {
        super(name, x, y, width, height, false);
        this.rockerType = rockerType;
        mInnerRockerSizeRatio = DEFAULT_INNER_ROCKER_SIZE_RATIO;
    }

    public RockerOperateButtonBean(String name, int x, int y, int width, int height, @RockerType int rockerType, float mInnerRockerSizeRatio) {
        super(name, x, y, width, height, false);
        this.rockerType = rockerType;
        this.mInnerRockerSizeRatio = mInnerRockerSizeRatio;
    }

    public float getInnerRockerSizeRatio() {
        return mInnerRockerSizeRatio;
    }

    public int getRockerType() {
        return rockerType;
    }

    /**
     * Stores the value as given; MIN_INNER_ROCKER_SIZE_RATIO and MAX_INNER_ROCKER_SIZE_RATIO are
     * not applied here.
     */
    public void setInnerRockerSizeRatio(float mInnerRockerSizeRatio) {
        this.mInnerRockerSizeRatio = mInnerRockerSizeRatio;
    }

    public void setRockerType(int rockerType) {
        this.rockerType = rockerType;
    }

    /**
     * Has source retention and no members, so it is dropped at compile time and puts no limit on
     * the int passed. setRockerType, which lacks it, takes any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RockerType {

    }

}
