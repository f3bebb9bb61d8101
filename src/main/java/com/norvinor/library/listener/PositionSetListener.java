package com.norvinor.library.listener;

/**
 * Callback that receives the position entered for a button.
 */
public interface PositionSetListener {
    public void onPositionSet(int x, int y);
}
