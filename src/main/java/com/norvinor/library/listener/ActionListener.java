/*
 * A single callback with no arguments, fired when an action happens.
 */
package com.norvinor.library.listener;

public interface ActionListener {
    public void onAction();
}
