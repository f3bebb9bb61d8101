package com.norvinor.library.listener;

/**
 * Selection, deselection and scroll-state callbacks; the scroll callback also carries an item
 * count.
 */
public interface PositionListener {
    public void onSelected(int item);
    public void onScrolled(int scrollState, int itemCount);
    public void onDeselected(int item);
}
