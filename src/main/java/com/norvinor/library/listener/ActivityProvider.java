/*
 * Hands an Activity to callers through one getter.
 */
package com.norvinor.library.listener;

import android.app.Activity;

public interface ActivityProvider {
    public Activity getActivity();
}
