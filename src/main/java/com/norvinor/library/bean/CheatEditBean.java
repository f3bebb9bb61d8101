package com.norvinor.library.bean;

/**
 * @Description  编辑框中的一行：描述和代码
 */
public class CheatEditBean {
    private String desc;
    private String code;

    public CheatEditBean() {
    }

    public CheatEditBean(String desc, String code) {
        this.desc = desc;
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
