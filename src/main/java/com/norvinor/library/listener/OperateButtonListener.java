package com.norvinor.library.listener;

import com.norvinor.library.bean.BaseOperateButtonBean;

/**
 * Press, move and release events for one on-screen control, each with a pointer id and
 * coordinates; reset and the bean getter complete it.
 */
public interface OperateButtonListener {
    public void onPress(int pointId, float x, float y);
    public void onMove(int pointId, float x, float y);
    public void onRelease(int pointId, float x, float y);
    public void reset();
    public BaseOperateButtonBean getOperateButtonBean();
}
