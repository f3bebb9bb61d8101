package com.norvinor.library.bean;

/**
 * @Description 操作模式
 */
public enum OperateModel {
    /**
     * 仅触屏（屏幕按钮隐藏）
     */
    TOUCH,
    /**
     * 触屏与屏幕按钮同时可用
     */
    BOTH,
    /**
     * 仅屏幕按钮
     */
    KEYBOARD
}
