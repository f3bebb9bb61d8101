package com.norvinor.library.bean;

/**
 * @Description 一键操作的动作
 */
public enum Action {
    /**
     * 按下（简单模式下表示点击一次）
     */
    DOWN,
    /**
     * 抬起
     */
    UP,
    /**
     * 发送：之前收集的步骤作为一帧发出
     */
    SEND
}
