package com.norvinor.library.listener;

/**
 * Open-config (buttons, gamepad) and reset callbacks, plus progress updates.
 */
public interface ControlListener {
    public void openButtonConfigs();
    public void openHandleConfigs();
    public void onReset();
    public void onProgress(int progress);
}
