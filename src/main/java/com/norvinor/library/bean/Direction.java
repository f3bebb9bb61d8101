/*
 * Eight compass directions plus a center, each carrying the drawable resource id for its button
 * image; the center carries 0 instead.
 */
package com.norvinor.library.bean;

import com.norvinor.DrawableRes;

/**
 * @Description 方向(上、下、左、右)
 */
public enum Direction {
    DIRECTION_UP(DrawableRes.button_up),
    DIRECTION_UP_LEFT(DrawableRes.button_up_left),
    DIRECTION_LEFT(DrawableRes.button_left),
    DIRECTION_DOWN_LEFT(DrawableRes.button_down_left),
    DIRECTION_DOWN(DrawableRes.button_down),
    DIRECTION_DOWN_RIGHT(DrawableRes.button_down_right),
    DIRECTION_RIGHT(DrawableRes.button_right),
    DIRECTION_UP_RIGHT(DrawableRes.button_up_right),
    DIRECTION_CENTER(0),;

    private int drawableRes;

    public int getDrawableRes() {
        return drawableRes;
    }

    Direction(int drawableRes) {
        this.drawableRes = drawableRes;
    }

}
