package com.norvinor.library.widget.guide.core.listener;

/**
 * 引导步骤切换监听
 */
public interface StepListener {
    /**
     * @param step 当前显示的步骤序号，从0开始
     */
    void onStepChanged(int step);
}
