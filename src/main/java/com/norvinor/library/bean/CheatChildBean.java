/*
 * Single cheat line, either user-made (custom, with no id) or loaded with an id and a stored
 * status.
 */
package com.norvinor.library.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * @Description  作弊码子项
 */
public class CheatChildBean extends CheatBaseBean implements Serializable {
    public CheatChildBean() {
    }

    /**
     * User-made child: marked custom, while cheatId stays 0.
     */
    public CheatChildBean(String desc, String cheatCode) {
        this.desc = desc;
        this.cheatCode = cheatCode;
        isCustom = true;
    }

    public CheatChildBean(String desc, String cheatCode, long cheatId, int status) {
        this.desc = desc;
        this.cheatCode = cheatCode;
        this.cheatId = cheatId;
        this.status = status;
    }

    @Override
    @JSONField(serialize = false)
    public boolean showStatus() {
        // Status is shown only when an id is present, so children from the two-argument
        // constructor show none.
        return getCheatId() != 0;
    }
}
