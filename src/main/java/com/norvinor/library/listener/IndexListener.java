package com.norvinor.library.listener;

/**
 * Reports a chosen item index through one callback.
 */
public interface IndexListener {
    public void onIndex(int itemIndex);
}
