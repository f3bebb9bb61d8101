package com.norvinor.library.listener;

/**
 * Reports an enable or disable change through one callback.
 */
public interface ToggleListener {
    public void onToggle(boolean enable);
}
