package com.norvinor.library.listener;

/**
 * Open-config (buttons, gamepad) and reset callbacks, plus the fast menu's visibility.
 */
public interface ControlListener {
    public void openButtonConfigs();
    public void openHandleConfigs();
    public void onReset();
    public void onFastMenuVisibility(int visibility);
}
