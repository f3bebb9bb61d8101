package com.norvinor.library.listener;

import android.view.View;

import com.norvinor.library.bean.Menu;

/**
 * Receives menu clicks with an untyped argument, pause and resume signals, and an orientation
 * value.
 */
public interface MenuListener {
    public void onMenuClick(View view, Menu clickMenu, Object args);
    public void resume();
    public void pause();
    public void setActOrientation(int orientation);
}
