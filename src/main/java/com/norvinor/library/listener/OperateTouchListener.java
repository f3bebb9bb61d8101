package com.norvinor.library.listener;

import android.view.MotionEvent;
import android.view.View;

import com.norvinor.library.bean.ClickOperateButtonBean;
import com.norvinor.library.bean.OneKeyOperate;
import com.norvinor.library.bean.OneKeyOperateButtonBean;

import java.util.List;

/**
 * Touch-control callbacks: click and release carry the button view, its index, a burst flag and
 * varargs of button beans, so one touch may carry several buttons. One-key clicks carry a list of
 * operations, and raw MotionEvents pass through onTouchEvent.
 */
public interface OperateTouchListener {
    public void onButtonClick(View buttonView, int index, boolean isBurst, ClickOperateButtonBean... operateButtons);
    public void onButtonRelease(View buttonView, int index, boolean isBurst, ClickOperateButtonBean... operateButtons);
    public void onOneKeyClick(View buttonView, int index, OneKeyOperateButtonBean operateButton, List<OneKeyOperate> oneKeyOperateList);
    public void onTouchEvent(MotionEvent event);
}
