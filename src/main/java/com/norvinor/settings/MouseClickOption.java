/*
 * Lists the mouse-click choices: double-tap to emulate the left, right or middle button, automatic
 * clicking of each of those buttons, or disabled. Each constant carries a Chinese display label
 * that getLabel returns unchanged.
 */
package com.norvinor.settings;

public enum MouseClickOption {

    /**
     * 双击屏幕模拟鼠标左键
     */
    ENABLE_DOUBLE_LEFT_CLICK("启用(双击屏幕模拟鼠标左键)"),
    /**
     * 双击屏幕模拟鼠标右键
     */
    ENABLE_DOUBLE_RIGHT_CLICK("启用(双击屏幕模拟鼠标右键)"),
    /**
     * 双击屏幕模拟鼠标中键
     */
    ENABLE_DOUBLE_MIDDLE_CLICK("启用(双击屏幕模拟鼠标中键)"),
    /**
     * 自动点击鼠标左键
     */
    ENABLE_AUTO_LEFT_CLICK("启用(自动点击鼠标左键)"),
    /**
     * 自动点击鼠标右键
     */
    ENABLE_AUTO_RIGHT_CLICK("启用(自动点击鼠标右键)"),
    /**
     * 自动点击鼠标中键
     */
    ENABLE_AUTO_MIDDLE_CLICK("启用(自动点击鼠标中键)"),
    /**
     * 禁用
     */
    DISABLED("禁用");

    private final String label;

    MouseClickOption(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }


}
