package com.norvinor.library.listener;

/**
 * isExpandToCutout returns a boxed Boolean, so callers that unbox it must handle null.
 */
public interface ActiveState {
    public void setExpandToCutout(Boolean active);
    public Boolean isExpandToCutout();
}
