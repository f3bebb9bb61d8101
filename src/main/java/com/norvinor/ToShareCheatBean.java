package com.norvinor;

import java.io.Serializable;
import java.util.List;

/**
 * A cheat handed to the market app in the "cheat_codes" extra, and back in its result: a single
 * code, or a group of child codes that is single-choice when radio is true.
 */
public class ToShareCheatBean implements Serializable {
    private String title;
    private String code;
    private List<ToShareCheatBean> childList;
    private boolean radio;

    public ToShareCheatBean(String title, String code) {
        this.title = title;
        this.code = code;
    }

    public ToShareCheatBean(String title, List<ToShareCheatBean> childList, boolean radio) {
        this.title = title;
        this.childList = childList;
        this.radio = radio;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public List<ToShareCheatBean> getChildList() {
        return childList;
    }
}
