package com.norvinor.library.listener;

/**
 * Start, stop and reset callbacks, plus progress updates.
 */
public interface ControlListener {
    public void onStart();
    public void onStop();
    public void onReset();
    public void onProgress(int progress);
}
