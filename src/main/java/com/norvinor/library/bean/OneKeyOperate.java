package com.norvinor.library.bean;

import java.io.Serializable;

/**
 * @Description 一键操作中的一步
 */
public class OneKeyOperate implements Serializable {
    /**
     * 动作：按下、抬起或发送
     */
    private Action action;
    /**
     * 按键：Direction.name()、基础按钮id，或 "SEND"
     */
    private String keyId;

    public OneKeyOperate() {
    }

    public OneKeyOperate(Action action, String keyId) {
        this.action = action;
        this.keyId = keyId;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }
}
