/*
 * GuideItem notifies this when its overlay is attached and again when the overlay is removed.
 */
package com.norvinor.library.widget.guide.core.listener;

import com.norvinor.library.widget.guide.core.controller.GuideItem;

/**
 * 引导显示、移除回调
 */
public interface GuideCallback {
    void onStart(GuideItem item);

    void onFinish(GuideItem item);
}
