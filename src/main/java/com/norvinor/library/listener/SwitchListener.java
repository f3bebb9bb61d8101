package com.norvinor.library.listener;

/**
 * Reports an on or off state through one callback.
 */
public interface SwitchListener {
    public void onSwitch(boolean on);
}
