package com.norvinor.library.listener;

/**
 * Open-config (buttons, gamepad) and cutout-mode callbacks, plus the fast menu's visibility.
 */
public interface ControlListener {
    public void openButtonConfigs();
    public void openHandleConfigs();
    public void applyCutoutMode();
    public void onFastMenuVisibility(int visibility);
}
