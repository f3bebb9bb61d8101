package com.norvinor.library.listener;

/**
 * getActive returns a boxed Boolean, so callers that unbox it must handle null.
 */
public interface ActiveState {
    public void setActive(boolean active);
    public Boolean getActive();
    public void setActiveQuietly(boolean active);
}
