package com.norvinor.library.listener;

/**
 * Callback that receives the new OperateManager2 mode and the one before it.
 */
public interface ModeListener {
    public void onModeChanged(int newMode, int oldMode);
}
