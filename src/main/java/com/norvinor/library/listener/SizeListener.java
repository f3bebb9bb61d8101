package com.norvinor.library.listener;

/**
 * Callback that receives the new width and height.
 */
public interface SizeListener {
    public void onSizeChanged(int width, int height);
}
