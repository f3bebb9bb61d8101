package com.norvinor.library.listener;

/**
 * Callback that receives the new size in pixels.
 */
public interface DimensionListener {
    public void onResize(int widthPixels, int heightPixels);
}
