package com.norvinor.library.listener;

/**
 * Reports a selected index through one callback.
 */
public interface SelectionListener {
    public void onSelect(int index);
}
